/*
 * run opens the UdsService, then loops on receive and passes each returned message to consume. The
 * loop ends when stop clears running and wakes the selector, and the finally block closes the
 * socket whether the loop ended by stop or by an error. consume applies its checks in order:
 * archived cluster, then a packet type out of range, then the optional dump, then dispatch to the
 * handler found through UlpUtils.PACKET_TYPE_TO_CLASS. Handling itself runs on the workers, not on
 * the thread that calls run.
 */
package io.arenadata.adcc.agent.ulp.jni;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.ulp.MessageHandler;
import io.arenadata.adcc.agent.ulp.UlpMessage;
import io.arenadata.adcc.agent.ulp.UlpServer;
import io.arenadata.adcc.agent.ulp.UlpUtils;
import io.arenadata.adcc.agent.ulp.UlpWorkerTask;
import io.arenadata.adcc.agent.utils.DumpConfiguration;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Reads the messages of one socket and hands each to the handler of its packet type, on the shared
 * worker pool. Messages are dropped while the cluster is archived.
 */
@Slf4j
public class UlpConsumer implements UlpServer {
    private final UdsService udsService;
    private final ClusterArchivedProvider clusterArchivedProvider;
    private final ExecutorService workers;
    @Getter
    private final ThreadNames threadName;
    /**
     * Keyed by each handler's data type. Collectors.toMap throws IllegalStateException when two
     * handlers report the same type, so construction fails rather than one handler replacing the
     * other.
     */
    private final Map<Class<?>, MessageHandler> handlers;
    /**
     * Null unless adcc-agent.socket-executor.dump-enabled.
     */
    private final DumpConfiguration dumpConfiguration;
    /**
     * Written by stop from another thread and read by the run loop, so volatile makes the change
     * visible without locking.
     */
    private volatile boolean running = true;

    public UlpConsumer(UdsService udsService,
                       ClusterArchivedProvider clusterArchivedProvider,
                       ExecutorService workers,
                       ThreadNames threadName,
                       Collection<MessageHandler> messageHandlers,
                       DumpConfiguration dumpConfiguration) {
        this.udsService = udsService;
        this.clusterArchivedProvider = clusterArchivedProvider;
        this.workers = workers;
        this.threadName = threadName;
        this.handlers = messageHandlers.stream()
                .collect(Collectors.toMap(MessageHandler::getDataType, Function.identity()));
        this.dumpConfiguration = dumpConfiguration;
    }

    @Override
    public void run() {
        try {
            udsService.open();
            log.info("{} listens on {}", threadName, udsService.getPath());
            // running is rechecked only after receive returns. The wakeup in stop is what makes a
            // blocked receive return, possibly with an empty list.
            while (running) {
                udsService.receive().forEach(this::consume);
            }
        } catch (Exception e) {
            // Once stop has cleared running, an exception that ends the loop is not logged as an
            // error.
            if (running) {
                log.error("{} stopped on error", threadName, e);
            }
        } finally {
            // Runs on every exit from run, so the connections are closed and the socket file is
            // removed even after an error.
            udsService.close();
            log.info("{} closed {}", threadName, udsService.getPath());
        }
    }

    @Override
    public void stop() {
        running = false;
        udsService.wakeup();
    }

    private void consume(UlpMessage message) {
        if (clusterArchivedProvider.isArchived()) {
            log.trace("Cluster is archived, message of type {} dropped", message.getPacketType());
            return;
        }
        // Keeps the lookup below inside the array. A type of -1, or one equal to the array length,
        // would otherwise throw ArrayIndexOutOfBoundsException inside the receive loop and end
        // run.
        if (message.getPacketType() < 0 || message.getPacketType() >= UlpUtils.PACKET_TYPE_TO_CLASS.length) {
            log.error("Unknown packet type: {}", message.getPacketType());
            return;
        }
        // Comes after both checks, so dropped and unknown messages are never dumped.
        if (dumpConfiguration != null) {
            dumpConfiguration.getDumpRecorder().record(message, dumpConfiguration);
        }
        Class<?> dataType = UlpUtils.PACKET_TYPE_TO_CLASS[message.getPacketType()];
        MessageHandler handler = handlers.get(dataType);
        // A type that is in the table but has no registered handler still gets a task, handled by
        // an ErrorMessageHandler for that type.
        workers.submit(new UlpWorkerTask(message,
                handler != null ? handler : new MessageHandler.ErrorMessageHandler(dataType)));
    }
}
