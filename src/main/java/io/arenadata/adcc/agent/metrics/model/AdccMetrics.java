package io.arenadata.adcc.agent.metrics.model;

/**
 * The resource use of one or more processes that serve one query.
 */
public record AdccMetrics(ProcessMetrics processMetrics, GpMetrics gpMetrics) {
}
