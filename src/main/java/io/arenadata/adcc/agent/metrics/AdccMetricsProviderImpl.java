/*
 * Turns a snapshot of OS processes into aggregated metrics. Each call computes per-process
 * counters and their deltas against the values kept in processCache from earlier calls. It then
 * groups processes by the GpMetrics parsed from their command line, sums each group and sets a RAM
 * percentage on the result. Every getMetrics call both reads and replaces the cache, so the
 * interval between calls is the window the deltas cover.
 */
package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetricsCacheEntry;
import io.arenadata.adcc.agent.metrics.oshi.OSProcessExtended;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import oshi.software.os.OSProcess;

@RequiredArgsConstructor
public class AdccMetricsProviderImpl implements AdccMetricsProvider {
    /**
     * Divisor for the RAM percentage; it must be in the same unit as the rss values.
     */
    private final long totalMemory;
    /**
     * Limits how long cache entries of processes that no longer appear are kept.
     */
    private final int processCacheMaxExpirationCounter;
    private final Supplier<List<OSProcess>> osProcessSupplier;
    private final GpMetricsProcessor gpMetricsProcessor;
    /**
     * Read at the start of getMetrics and replaced once the new per-process values exist.
     */
    private final AtomicReference<List<ProcessMetricsCacheEntry>> processCache =
            new AtomicReference<>(new ArrayList<>());

    @Override
    public Collection<AdccMetrics> getMetrics() {
        // buildCache adds each process id at most once, so this toMap does not meet duplicate
        // keys.
        final Map<Integer, ProcessMetricsCacheEntry> prevValues = processCache.get().stream()
                .collect(Collectors.toMap(ProcessMetricsCacheEntry::processID, Function.identity()));
        // The cast requires the supplier to yield OSProcessExtended instances. A process id listed
        // twice would make toMap throw.
        final Map<Integer, AdccMetrics> metricsPerProcess = osProcessSupplier.get().stream()
                .collect(Collectors.toMap(
                        OSProcess::getProcessID,
                        p -> createAdccMetrics((OSProcessExtended) p, prevValues.get(p.getProcessID()))));
        // The cache is rebuilt before filtering, so processes left out of the result still get
        // deltas on the next call.
        processCache.set(buildCache(metricsPerProcess, prevValues));

        // Entries whose GpMetrics has ccnt -1 are dropped. Processes with equal GpMetrics keys are
        // folded pairwise by mergeAdccMetrics, so processCount becomes the group size.
        final Map<GpMetrics, AdccMetrics> metricsPerGPMetric = metricsPerProcess
                .values()
                .stream()
                .filter(m -> m.gpMetrics().getCcnt() != -1)
                .collect(Collectors.toMap(AdccMetrics::gpMetrics, Function.identity(), this::mergeAdccMetrics));

        // ram is set after merging, so it reflects the summed rss of the whole group.
        return metricsPerGPMetric.values()
                .stream()
                .peek(m -> m.processMetrics().setRam(calcRam(m.processMetrics())))
                .toList();
    }

    private double calcRam(ProcessMetrics processMetrics) {
        // For example, an rss of 2000 against a totalMemory of 8000 gives 25.0. A totalMemory of 0
        // gives Infinity, or NaN when rss is also 0.
        return 100 * ((double) processMetrics.getRss() / totalMemory);
    }

    private List<ProcessMetricsCacheEntry> buildCache(final Map<Integer, AdccMetrics> metrics,
                                                      final Map<Integer, ProcessMetricsCacheEntry> prevValues) {
        final ArrayList<ProcessMetricsCacheEntry> newCache = new ArrayList<>(metrics.size());
        final HashSet<Integer> handledProcesses = new HashSet<>(metrics.size());
        metrics.forEach((processId, m) -> {
            handledProcesses.add(processId);
            // Processes seen in this call start over with an expiration counter of 0 and their
            // current raw counters.
            newCache.add(new ProcessMetricsCacheEntry(
                    processId,
                    0,
                    m.processMetrics().getUptime(),
                    m.processMetrics().getProcTime(),
                    m.processMetrics().getBytesRead(),
                    m.processMetrics().getBytesWritten()));
        });
        // Entries for processes missing from this call are carried over through
        // upExpirationCounter until their counter reaches the maximum. With a maximum of 0, they
        // are dropped at once. If a carried-over process id reappears, its deltas are measured
        // from these older values.
        prevValues.entrySet().stream()
                .filter(e -> !handledProcesses.contains(e.getKey()))
                .filter(e -> e.getValue().expirationCounter() < processCacheMaxExpirationCounter)
                .map(e -> e.getValue().upExpirationCounter())
                .forEach(newCache::add);
        return newCache;
    }

    /**
     * Sums every counter and delta. The GpMetrics key is taken from first, which equals second's
     * because they were grouped by it. ram is left at 0 here and set later.
     */
    private AdccMetrics mergeAdccMetrics(AdccMetrics first, AdccMetrics second) {
        return new AdccMetrics(
                new ProcessMetrics(
                        first.processMetrics().getUss() + second.processMetrics().getUss(),
                        first.processMetrics().getRss() + second.processMetrics().getRss(),
                        first.processMetrics().getPss() + second.processMetrics().getPss(),
                        first.processMetrics().getBytesRead() + second.processMetrics().getBytesRead(),
                        first.processMetrics().getBytesWritten() + second.processMetrics().getBytesWritten(),
                        first.processMetrics().getUptime() + second.processMetrics().getUptime(),
                        first.processMetrics().getProcTime() + second.processMetrics().getProcTime(),
                        first.processMetrics().getVirtualSize() + second.processMetrics().getVirtualSize(),
                        first.processMetrics().getProcessCount() + second.processMetrics().getProcessCount(),
                        first.processMetrics().getUptimeDiff() + second.processMetrics().getUptimeDiff(),
                        first.processMetrics().getProctimeDiff() + second.processMetrics().getProctimeDiff(),
                        first.processMetrics().getBytesReadDiff() + second.processMetrics().getBytesReadDiff(),
                        first.processMetrics().getBytesWrittenDiff() + second.processMetrics().getBytesWrittenDiff()),
                first.gpMetrics());
    }

    private AdccMetrics createAdccMetrics(final OSProcessExtended process,
                                          final ProcessMetricsCacheEntry prevValue) {
        // The command line decides the group key, and with it whether the process is reported at
        // all.
        final GpMetrics gpMetrics = gpMetricsProcessor.process(process.getCommandLine());
        // procTime is kernel plus user time. Each of the four deltas is 0 when no cached entry
        // exists; otherwise it is the long difference cast to int. For example, an uptime of 5000
        // with a cached 4000 gives 1000.
        return new AdccMetrics(
                new ProcessMetrics(
                        process.getUniqueSetSize(),
                        process.getResidentSetSize(),
                        process.getProportionalSetSize(),
                        process.getBytesRead(),
                        process.getBytesWritten(),
                        process.getUpTime(),
                        (process.getKernelTime() + process.getUserTime()),
                        process.getVirtualSize(),
                        1,
                        (prevValue == null ? 0 : (int) (process.getUpTime() - prevValue.uptime())),
                        (prevValue == null ? 0 : (int) ((process.getKernelTime() + process.getUserTime()) - prevValue.procTime())),
                        (prevValue == null ? 0 : (int) (process.getBytesRead() - prevValue.bytesRead())),
                        (prevValue == null ? 0 : (int) (process.getBytesWritten() - prevValue.bytesWritten()))),
                gpMetrics);
    }
}
