/*
 * Calls send on a gRPC client at a fixed delay in milliseconds, taken from
 * adcc-agent.executeSendMetricsDelay. Exceptions are logged and swallowed so sending is retried on
 * the next run.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.GrpcClient;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@EnableScheduling
public class SendMetricsScheduler
{
    private static final String NAME = "SendMetricsScheduler";

    private final GrpcClient grpcClient;

    /**
     * The qualifier selects the bean named grpcClient, in case the context holds more than one
     * GrpcClient.
     */
    public SendMetricsScheduler(@Qualifier("grpcClient") GrpcClient grpcClient) {
        this.grpcClient = grpcClient;
    }

    @Scheduled(fixedDelayString = "${adcc-agent.executeSendMetricsDelay}")
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            grpcClient.send();
        } catch (Exception e) {
            log.error("Error running scheduler {}. {}", NAME, e.getMessage(), e);
        }
    }
}
