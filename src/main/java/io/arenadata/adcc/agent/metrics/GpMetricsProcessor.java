package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.GpMetrics;

/**
 * Reads which query a database process serves from its command line.
 */
public interface GpMetricsProcessor {
    GpMetrics process(String commandLine);
}
