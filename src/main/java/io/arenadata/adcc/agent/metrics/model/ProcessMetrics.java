/*
 * Holds the counters and deltas of one process or a merged group. Every value is fixed at
 * construction except ram, which is assigned after grouping. The constructor takes its arguments
 * in a different order from the field declarations and caps the processor-time delta.
 */
package io.arenadata.adcc.agent.metrics.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@Setter
public class ProcessMetrics {
    private final long uptime;
    private final long procTime;
    private double ram = 0;
    private final long uss;
    private final long rss;
    private final long pss;
    private final long bytesRead;
    private final long bytesWritten;
    private final long virtualSize;
    private final int processCount;
    private final int uptimeDiff;
    private final int proctimeDiff;
    private final int bytesReadDiff;
    private final int bytesWrittenDiff;

    public ProcessMetrics(long uss, long rss, long pss, long bytesRead, long bytesWritten,
                          long uptime, long procTime, long virtualSize, int processCount,
                          int uptimeDiff, int proctimeDiff, int bytesReadDiff, int bytesWrittenDiff) {
        this.uss = uss;
        this.rss = rss;
        this.pss = pss;
        this.bytesRead = bytesRead;
        this.bytesWritten = bytesWritten;
        this.uptime = uptime;
        this.procTime = procTime;
        this.virtualSize = virtualSize;
        this.processCount = processCount;
        this.uptimeDiff = uptimeDiff;
        // The processor-time delta is capped at the uptime delta. For example, an uptimeDiff of
        // 1000 with a proctimeDiff of 1500 stores 1000, while smaller or negative values pass
        // through unchanged.
        this.proctimeDiff = proctimeDiff > uptimeDiff ? uptimeDiff : proctimeDiff;
        this.bytesReadDiff = bytesReadDiff;
        this.bytesWrittenDiff = bytesWrittenDiff;
    }
}
