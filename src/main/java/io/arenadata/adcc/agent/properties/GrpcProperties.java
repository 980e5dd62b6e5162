/*
 * Binds gRPC client settings under adcc-agent.grpc: per-stream queue limits alongside a default
 * limit, a retry count and a worker pool size.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.grpc")
public class GrpcProperties {
    private int queueDefaultLimit;
    private int queryQueueLimit;
    private int queryStatusQueueLimit;
    private int nodeMetricQueueLimit;
    private int planQueueLimit;
    private int nodeStatusQueueLimit;
    private int transactionResourceGroupQueueLimit;
    private int transactionStatusQueueLimit;
    private int waitEventQueueLimit;
    private int retryCount;
    private int workerPoolSize;
    /**
     * Kept unless a threadName property is bound; the int fields fall back to 0 instead.
     */
    private String threadName = "grpc_client";
}
