/*
 * Turns WaitSnapshot messages into WaitStatusSnapshot batches sent through the client's
 * processWaits. Each segment id gets its own tracker, created on first use and kept in a
 * concurrent map. The tracker receives the snapshot's timestamp and its wait samples keyed by
 * label, and returns timestamps mapped to collections of statuses. Each such entry becomes one
 * outgoing snapshot. In OLAP mode the simple tracker is wrapped in an aggregating tracker
 * configured with a duration threshold from the cache properties.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import static ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot.WaitStatus.Status.ACTIVE;

import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot;
import ADBCC.agent.TimeStamp;
import ADBCC.agent.WaitSnapshot;
import ADBCC.agent.WaitSnapshot.WaitSample;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.waitevent.SimpleWaitEventStateTracker;
import io.arenadata.adcc.agent.waitevent.WaitEventLabel;
import io.arenadata.adcc.agent.waitevent.WaitEventRepository;
import io.arenadata.adcc.agent.waitevent.WaitEventStateTracker;
import io.arenadata.adcc.agent.waitevent.WaitEventStateTrackerWithAggregation;
import io.arenadata.adcc.agent.waitevent.WaitEventUpdate;
import io.arenadata.adcc.common.service.CounterService;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class WaitSnapshotMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;
    private final AdccAgentProperties adccProperties;
    private final AdccAgentCacheProperties adccCacheProperties;
    private final WaitEventRepository repository;
    /**
     * One tracker per segment id. The shown code only adds entries and never removes them, so a
     * tracker keeps its state across all snapshots for its segment.
     */
    private final ConcurrentMap<Integer, WaitEventStateTracker> segmentTrackers = new ConcurrentHashMap<>();

    public WaitSnapshotMessageHandler(final UlpWorkerProperties ulpWorkerProperties,
                                      final ProcessMetricExecutorProperties processMetricExecutorProperties,
                                      final CounterService<String> inCounter,
                                      final AdccClient client,
                                      final AdccAgentProperties adccProperties,
                                      final AdccAgentCacheProperties adccCacheProperties,
                                      final WaitEventRepository repository) {
        super(WaitSnapshot.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
        this.adccProperties = adccProperties;
        this.adccCacheProperties = adccCacheProperties;
        this.repository = repository;
    }

    @Override
    protected void send(final Message message) {
        WaitSnapshot snapshot = (WaitSnapshot) message;
        int segmentId = snapshot.getSegId();

        // The map's computeIfAbsent is atomic, so concurrent snapshots for a new segment still
        // share a single tracker.
        WaitEventStateTracker tracker = segmentTrackers.computeIfAbsent(segmentId, this::createTracker);

        // Each timestamp entry returned by the tracker is sent as one snapshot; an empty result
        // sends nothing.
        tracker.update(snapshot.getStamp(), toWaitEventUpdates(segmentId, snapshot)).entrySet().stream()
            .map(entry -> toWaitStatusSnapshot(entry.getKey(), entry.getValue()))
            .forEach(client::processWaits);
    }

    private WaitEventStateTracker createTracker(final int segmentId) {
        final SimpleWaitEventStateTracker tracker = new SimpleWaitEventStateTracker(segmentId, repository);
        // Outside OLAP mode the simple tracker is used directly.
        if (!adccProperties.isOlapMode()) {
            return tracker;
        }

        return new WaitEventStateTrackerWithAggregation(segmentId,
            tracker,
            repository,
            adccCacheProperties.getWaitEventCache().getWaitEventDurationThreshold());
    }

    private Map<String, WaitEventUpdate> toWaitEventUpdates(final int segmentId, final WaitSnapshot snapshot) {
        // Samples are keyed by their label. When two samples in one snapshot produce the same
        // label, the merge function keeps the later one; without it, toMap would throw
        // IllegalStateException on the duplicate key. An empty waits list yields an empty map.
        return snapshot.getWaitsList().stream()
            .collect(Collectors.toMap(
                sample -> WaitEventLabel.label(segmentId, sample),
                sample -> new WaitEventUpdate(snapshot.getStamp(), toWaitStatus(segmentId, sample)),
                (prev, current) -> current));
    }

    private WaitStatusSnapshot.WaitStatus toWaitStatus(final int segmentId, final WaitSample waitSample) {
        // Every status built here is marked ACTIVE, and its segment id comes from the snapshot
        // rather than from the sample.
        return WaitStatusSnapshot.WaitStatus.newBuilder()
            .setPid(waitSample.getPid())
            .setEventType(waitSample.getEventType())
            .setEvent(waitSample.getEvent())
            .setSegId(segmentId)
            .setSessionId(waitSample.getSessionId())
            .setCcnt(waitSample.getCcnt())
            .setStatus(ACTIVE)
            .build();
    }

    private WaitStatusSnapshot toWaitStatusSnapshot(final TimeStamp stamp,
                                                    final Collection<WaitStatusSnapshot.WaitStatus> waitStatuses) {
        // Wraps one timestamp and all statuses the tracker reported for it into a single message.
        return WaitStatusSnapshot.newBuilder()
            .setStamp(stamp)
            .addAllWaitsStatus(waitStatuses)
            .build();
    }
}
