/*
 * start launches one named thread per UlpServer and records it. stop asks every server to stop,
 * joins each recorded thread for up to five seconds, then forgets them so start may run again.
 */
package io.arenadata.adcc.agent.service.impl;

import io.arenadata.adcc.agent.factory.ThreadFactory;
import io.arenadata.adcc.agent.service.SourceExecutor;
import io.arenadata.adcc.agent.ulp.UlpServer;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Runs each socket server on a thread of its own; stop ends them and waits for their sockets to
 * close.
 */
@Slf4j
@RequiredArgsConstructor
public class SocketExecutor implements SourceExecutor {
    private static final long STOP_TIMEOUT_MS = 5000;

    private final List<UlpServer> servers;
    private final ThreadFactory threadFactory;
    private final List<Thread> threads = new ArrayList<>();

    @Override
    public synchronized void start() {
        servers.forEach(server -> {
            Thread thread = threadFactory.newThread(server.getThreadName(), server);
            threads.add(thread);
            thread.start();
        });
    }

    @Override
    public synchronized void stop() {
        // Every server is signalled before the first join, so the servers shut down concurrently
        // instead of one after another.
        servers.forEach(UlpServer::stop);
        for (Thread thread : threads) {
            try {
                thread.join(STOP_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on, so each later join also
                // ends at once with a warning.
                Thread.currentThread().interrupt();
                log.warn("Interrupted while stopping {}", thread.getName());
            }
        }
        threads.clear();
    }
}
