/*
 * Calls the gRPC servers service at a fixed delay to refresh its backend server list. The delay
 * comes from server.grpc.updateServersDelay. Any exception is logged, and the next run still
 * happens.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.GrpcServersService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
@EnableScheduling
public class GrpcServerServiceScheduler
{
    private static final String NAME = "GrpcServerServiceScheduler";

    private final GrpcServersService grpcServersService;

    /**
     * An initial delay of 0 makes the first refresh run as soon as scheduling starts. Later runs
     * wait the configured delay, in milliseconds, after the previous run finishes.
     */
    @Scheduled(fixedDelayString = "${server.grpc.updateServersDelay}", initialDelay = 0)
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            grpcServersService.updateBackendServers();
        } catch (Exception e) {
            log.error("Error running scheduler {}. {}", NAME, e.getMessage(), e);
        }
    }
}
