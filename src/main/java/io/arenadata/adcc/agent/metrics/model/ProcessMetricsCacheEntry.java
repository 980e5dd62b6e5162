package io.arenadata.adcc.agent.metrics.model;

/**
 * A process's counters of the previous sample, and for how many samples the process has been
 * missing.
 */
public record ProcessMetricsCacheEntry(int processID,
                                       int expirationCounter,
                                       long uptime,
                                       long procTime,
                                       long bytesRead,
                                       long bytesWritten) {

    public ProcessMetricsCacheEntry upExpirationCounter() {
        return new ProcessMetricsCacheEntry(processID, expirationCounter + 1, uptime, procTime, bytesRead, bytesWritten);
    }
}
