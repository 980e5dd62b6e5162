package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.grpc.GrpcClientProperties;
import io.arenadata.grpc.ManagedChannelFactory;
import io.arenadata.ssl.SslObjectsProvider;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AgentConfiguration {

    /**
     * The threads that send the queued batches to the backend.
     */
    @Bean
    public ExecutorService grpcExecutorService(GrpcProperties properties) {
        return Executors.newFixedThreadPool(properties.getWorkerPoolSize(), new AdccThreadFactory(properties.getThreadName()));
    }

    /**
     * Channels use TLS when an SslObjectsProvider exists, that is when server.ssl.enabled.
     */
    @Bean
    public ManagedChannelFactory managedChannelFactory(Optional<SslObjectsProvider> sslObjectsProvider,
                                                       GrpcClientProperties properties) {
        return new ManagedChannelFactory(sslObjectsProvider, properties.getThreadPoolSize());
    }

    /**
     * Messages taken from the sockets, by type.
     */
    @Bean
    public CounterService<String> inCounter() {
        return new CounterService<>();
    }

    /**
     * Messages sent to the backend, by type.
     */
    @Bean
    public CounterService<String> outCounter() {
        return new CounterService<>();
    }

    /**
     * Messages that could not be sent, by type.
     */
    @Bean
    public CounterService<String> failedCounter() {
        return new CounterService<>();
    }
}
