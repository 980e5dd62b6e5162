/*
 * Calls the instance metadata service at a fixed interval in seconds and hands it that same
 * interval. Both the schedule and the argument come from eureka.update.counter.interval, so they
 * always match. Exceptions are logged so the schedule keeps running.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.service.impl.InstanceMetadataService;

import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@EnableScheduling
public class InstanceMetadataUpdateScheduler
{
    private static final String NAME = "InstanceMetadataUpdateScheduler";

    private final InstanceMetadataService instanceMetadataService;
    private final int delay;

    /**
     * The interval is injected as a plain int so it can be passed to update. For example, a value
     * of 30 means a run every 30 seconds, and update receives 30.
     */
    public InstanceMetadataUpdateScheduler(final InstanceMetadataService instanceMetadataService,
                                           @Value("${eureka.update.counter.interval}") final int delay) {
        this.instanceMetadataService = instanceMetadataService;
        this.delay = delay;
    }

    /**
     * The time unit is set to seconds here, unlike the schedulers that use milliseconds, so the
     * property holds a count of seconds.
     */
    @Scheduled(fixedDelayString = "${eureka.update.counter.interval}", timeUnit = TimeUnit.SECONDS)
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            instanceMetadataService.update(delay);
        } catch (Exception e) {
            log.error("Error running scheduler {}. {}", NAME, e.getMessage(), e);
        }
    }
}
