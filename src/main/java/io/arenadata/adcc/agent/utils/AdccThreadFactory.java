/*
 * Makes numbered daemon threads for an executor; daemon threads do not keep the JVM running once
 * the other threads end.
 */
package io.arenadata.adcc.agent.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named prefix-1, prefix-2, ...
 */
public class AdccThreadFactory implements ThreadFactory {
    private final String prefix;
    /**
     * Starts at 0, so the first name is prefix-1, and incrementAndGet keeps the numbers unique
     * when threads are created concurrently.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public AdccThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + "-" + counter.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
