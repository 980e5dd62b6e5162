/*
 * Builds one ProcessMetricSnapshot per call and hands it to AdccClient.sendMetrics. The snapshot
 * holds the host name from properties, a timestamp in whole epoch seconds from the shared system
 * clock, and one ProcessMetric per AdccMetrics entry from the provider. Because the provider keeps
 * per-PID counters between calls, the diff fields cover the time since the previous execute. The
 * interval between calls therefore sets the span those deltas describe.
 */
package io.arenadata.adcc.agent.metrics.executor;

import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.TimeStamp;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.metrics.AdccMetricsProvider;
import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetrics;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.common.CommonConfiguration;

import java.time.Instant;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Sends one snapshot of the database processes' metrics, stamped with this host's name.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class ProcessMetricExecutor {
    private final AdccMetricsProvider adccMetricsProvider;
    private final AdccClient client;
    private final ProcessMetricExecutorProperties properties;

    public void execute() {
        // Seconds only: getEpochSecond drops the sub-second part of the instant.
        ProcessMetricSnapshot.Builder snapshot = ProcessMetricSnapshot.newBuilder()
                .setHostName(properties.getHostName())
                .setStamp(TimeStamp.newBuilder().setSec(Instant.now(CommonConfiguration.SYSTEM_CLOCK).getEpochSecond()));
        // The provider already dropped processes without a command count and merged those of one
        // query, so each entry here is one query.
        adccMetricsProvider.getMetrics().forEach(metrics -> snapshot.addMetrics(toProto(metrics)));
        log.debug("Sending metrics of {} queries", snapshot.getMetricsCount());
        // Sent even when the snapshot holds no metrics.
        client.sendMetrics(snapshot.build());
    }

    /**
     * Field-for-field copy; ram is the percentage of total memory that the provider computed.
     */
    private static ProcessMetricSnapshot.ProcessMetric toProto(AdccMetrics metrics) {
        ProcessMetrics process = metrics.processMetrics();
        return ProcessMetricSnapshot.ProcessMetric.newBuilder()
                .setSsid(metrics.gpMetrics().getSsid())
                .setCcnt(metrics.gpMetrics().getCcnt())
                .setUss(process.getUss())
                .setRss(process.getRss())
                .setPss(process.getPss())
                .setBytesRead(process.getBytesRead())
                .setBytesWritten(process.getBytesWritten())
                .setUptime(process.getUptime())
                .setProcTime(process.getProcTime())
                .setVirtualSize(process.getVirtualSize())
                .setProcessCount(process.getProcessCount())
                .setUptimeDiff(process.getUptimeDiff())
                .setProctimeDiff(process.getProctimeDiff())
                .setBytesReadDiff(process.getBytesReadDiff())
                .setBytesWrittenDiff(process.getBytesWrittenDiff())
                .setRam(process.getRam())
                .build();
    }
}
