/*
 * Builds gRPC client channels over Netty that all share one fixed-size executor. A channel uses
 * TLS built from the SSL provider when one was supplied, and plaintext otherwise. Closing the
 * factory shuts that shared executor down but leaves the channels it created alone, so callers own
 * those channels and should shut them down before closing the factory.
 */
package io.arenadata.grpc;

import io.arenadata.ssl.SslObjectsProvider;
import io.grpc.ManagedChannel;
import io.grpc.internal.GrpcUtil;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.netty.channel.ChannelOption;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ManagedChannelFactory implements AutoCloseable {

    /**
     * Null here means channels are created in plaintext.
     */
    private final SslObjectsProvider sslObjectsProvider;
    private final ExecutorService grpcExecutor;

    public ManagedChannelFactory(Optional<SslObjectsProvider> sslObjectsProvider,
                                 int threadPoolSize) {
        this.sslObjectsProvider = sslObjectsProvider.orElse(null);
        // The true flag asks for daemon threads, so the pool does not keep the JVM alive, and the
        // pattern numbers each thread's name.
        this.grpcExecutor = Executors.newFixedThreadPool(
                threadPoolSize,
                GrpcUtil.getThreadFactory("arenadata-grpc-default-executor-%d", true)
        );
    }

    /**
     * timeout is passed as the connect timeout in milliseconds and retryCount as the maximum
     * number of retry attempts.
     */
    public ManagedChannel create(String target, int timeout, int retryCount) throws Exception {
        var builder = NettyChannelBuilder
                .forTarget(target)
                .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeout)
                .executor(grpcExecutor)
                .maxRetryAttempts(retryCount);
        if (sslObjectsProvider != null) {
            // A fresh client SSL context is built from the provider's client-auth mode, key
            // managers and trust managers on every call.
            builder.sslContext(
                    GrpcSslContexts.forClient()
                            .clientAuth(sslObjectsProvider.getClientAuth())
                            .keyManager(sslObjectsProvider.getKeyManagerFactory())
                            .trustManager(sslObjectsProvider.getTrustManagerFactory())
                            .build()
            );
        } else {
            builder.usePlaintext();
        }
        return builder.build();
    }

    @Override
    public void close() {
        try {
            shutdownExecutorService(grpcExecutor, 5L);
        } catch (InterruptedException e) {
            // Interruption is logged, running tasks are interrupted, and close returns without
            // rethrowing but keeps the thread's interrupt status.
            log.error("Error during grpc executor termination", e);
            grpcExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An executor that has already terminated returns at once; otherwise it stops accepting tasks,
     * waits up to the given seconds for running ones, then interrupts whatever is left.
     */
    private void shutdownExecutorService(ExecutorService executorService, Long timeToWaitInSeconds) throws InterruptedException {
        if (executorService.isTerminated()) {
            return;
        }
        executorService.shutdown();
        if (!executorService.awaitTermination(timeToWaitInSeconds, TimeUnit.SECONDS)) {
            executorService.shutdownNow();
        }
    }
}
