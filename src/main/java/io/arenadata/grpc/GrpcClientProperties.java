package io.arenadata.grpc;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Channel settings for the backend servers, bound under "server.grpc".
 */
@Data
@Component
@ConfigurationProperties("server.grpc")
public class GrpcClientProperties {
    /**
     * Connect timeout, in milliseconds.
     */
    private int grpcTimeout;
    private int grpcRetryCount;
    /**
     * Threads shared by all channels.
     */
    private int threadPoolSize;
}
