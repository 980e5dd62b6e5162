/*
 * Runs propagateActiveObjects on every given state manager from one background thread at a fixed
 * rate, using the query-id cache's scheduleMs as both the initial delay and the period; close
 * stops further runs.
 */
package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ActiveObjectRefresher implements AutoCloseable {

    private final List<ObjectStateManager<?>> stateManagers;
    private final ScheduledExecutorService executorService;

    public ActiveObjectRefresher(final List<ObjectStateManager<?>> stateManagers,
            final AdccAgentCacheProperties properties) {
        this.stateManagers = stateManagers;
        // With a single thread, runs never overlap: a slow run makes the next one start late
        // rather than run alongside it.
        this.executorService = Executors.newSingleThreadScheduledExecutor();

        final int scheduleMs = properties.getQueryIdCache().getScheduleMs();
        this.executorService.scheduleAtFixedRate(() -> {
            // Every exception is caught and logged because an exception escaping a
            // scheduleAtFixedRate task would cancel all later runs.
            try {
                final long start = System.currentTimeMillis();
                propagateActiveObjects();
                final long duration = System.currentTimeMillis() - start;
                // A run longer than one period is logged as a warning, e.g. a 1500 ms run against
                // a 1000 ms schedule.
                if (duration > scheduleMs) {
                    log.warn("propagateActiveQueries took {} ms", duration);
                }
            } catch (Exception ex) {
                log.error("Error while propagating active queries", ex);
            }
        }, scheduleMs, scheduleMs, TimeUnit.MILLISECONDS);
    }

    public void propagateActiveObjects() {
        stateManagers.forEach(ObjectStateManager::propagateActiveObjects);
    }

    @Override
    public void close() throws Exception {
        try {
            // shutdown lets a run already in progress finish, starts no new ones and does not wait
            // for completion.
            executorService.shutdown();
        } catch (Exception ex) {
            log.error("Error while shutting down executor service", ex);
        }
    }
}
