package io.arenadata.adcc.agent.metrics.model;

import lombok.Value;

/**
 * The query a process serves: its session and command count. Processes of one query have equal
 * GpMetrics.
 */
@Value
public class GpMetrics {
    int ssid;
    int ccnt;
}
