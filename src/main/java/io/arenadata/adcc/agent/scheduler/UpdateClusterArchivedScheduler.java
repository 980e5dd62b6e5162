/*
 * Refreshes the cluster archived provider at a fixed delay in milliseconds, taken from
 * adcc-agent.updateClusterArchivedDelay. A run that throws is logged, and the schedule continues
 * with the next run.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
@EnableScheduling
public class UpdateClusterArchivedScheduler {

    private static final String NAME = "UpdateClusterArchivedScheduler";

    private final ClusterArchivedProvider clusterArchivedProvider;

    @Scheduled(fixedDelayString = "${adcc-agent.updateClusterArchivedDelay}")
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            clusterArchivedProvider.update();
        } catch (Exception e) {
            log.error("Error running scheduler {}. {}", NAME, e.getMessage(), e);
        }
    }
}
