/*
 * Builds the SourceExecutor that receives agent messages over local sockets. Only the "ujni"
 * source is handled. It creates two UlpConsumer instances, one on the ULP server socket and one on
 * the node metric socket in the same folder, and wraps them in a SocketExecutor. Both consumers
 * share one fixed worker pool, the same message handlers and the same cluster provider. The dump
 * configuration is passed only when dumping is enabled.
 */
package io.arenadata.adcc.agent.factory;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.properties.SourceExecutorProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.service.SourceExecutor;
import io.arenadata.adcc.agent.service.impl.SocketExecutor;
import io.arenadata.adcc.agent.ulp.MessageHandler;
import io.arenadata.adcc.agent.ulp.UlpServer;
import io.arenadata.adcc.agent.ulp.jni.SocketParam;
import io.arenadata.adcc.agent.ulp.jni.UdsService;
import io.arenadata.adcc.agent.ulp.jni.UlpConsumer;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;
import io.arenadata.adcc.agent.utils.DumpConfiguration;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ExecutorFactory {
    /**
     * Taken from ThreadFactory.getInstance() when this object is created, and handed to each
     * SocketExecutor built here.
     */
    private final ThreadFactory threadFactory = ThreadFactory.getInstance();
    private final Collection<MessageHandler> messageHandlers;
    private final DumpConfiguration dumpConfiguration;

    public SourceExecutor getSourceExecutor(final SourceExecutorProperties properties,
                                            final ClusterArchivedProvider clusterArchivedProvider) {
        // The source must be non-null; any other value ends in the IllegalArgumentException below.
        if (properties.getSource().equals("ujni")) {
            // A new pool is created on every call and shared by both consumers below.
            ExecutorService workers = getExecutorService(properties.getWorkerPoolSize());

            String socketFolder = properties.getSocketFolder();
            String ulpServerSocketName = properties.getUlpSocketName();
            String nodeMetricSocketName = properties.getNodeMetricSocketName();
            // Null tells the consumers that dumping is off.
            DumpConfiguration dump = properties.getSocketExecutorProperties().isDumpEnabled() ? dumpConfiguration : null;

            return new SocketExecutor(Arrays.<UlpServer>asList(
                new UlpConsumer(
                    new UdsService(new SocketParam(socketFolder, ulpServerSocketName)),
                    clusterArchivedProvider,
                    workers,
                    ThreadNames.ULP_SERVER,
                    messageHandlers,
                    dump),
                new UlpConsumer(
                    new UdsService(new SocketParam(socketFolder, nodeMetricSocketName)),
                    clusterArchivedProvider,
                    workers,
                    ThreadNames.NODE_METRIC_SERVER,
                    messageHandlers,
                    dump)),
                threadFactory);
        } else {
            throw new IllegalArgumentException("main(): Unknown source type: " + properties.getSource());
        }
    }

    private static ExecutorService getExecutorService(int workerPoolSize) {
        // Executors.newFixedThreadPool rejects a size of zero or less with
        // IllegalArgumentException.
        return Executors.newFixedThreadPool(workerPoolSize, new AdccThreadFactory("ulp.server"));
    }
}
