/*
 * Runs the process metric executor at a fixed delay given in seconds by
 * metric.queryIntervalInSeconds. A run that throws is logged and swallowed, so collection goes on.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
@EnableScheduling
public class ProcessMetricScheduler
{
    private static final String NAME = "ProcessMetricScheduler";

    private final ProcessMetricExecutor processMetricExecutor;

    /**
     * The next run starts only after the previous execute returns plus the delay. A slow
     * collection therefore pushes later runs back rather than overlapping them.
     */
    @Scheduled(fixedDelayString = "${metric.queryIntervalInSeconds}", timeUnit = TimeUnit.SECONDS)
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            processMetricExecutor.execute();
        } catch (Exception e) {
            log.error("Error running scheduler {}. {}", NAME, e.getMessage(), e);
        }
    }
}
