package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.AdccMetrics;

import java.util.Collection;

/**
 * Resource use of the database's processes, one entry per query.
 */
public interface AdccMetricsProvider {
    Collection<AdccMetrics> getMetrics();
}
