package io.arenadata.adcc.agent.waitevent;

import static io.arenadata.adcc.agent.waitevent.WaitEventRepositoryName.WAIT_EVENT_TEMP;

import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot;
import ADBCC.agent.TimeStamp;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.val;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Events are buffered until they outlive waitEventDurationThreshold seconds. Only those reach the
 * delegate, so shorter events never produce any status.
 */
public class WaitEventStateTrackerWithAggregation implements WaitEventStateTracker {

    private final WaitEventStateTracker delegate;
    private final WaitEventRepository store;
    /**
     * The threshold is in seconds, compared with TimeStamp.getSec(). A threshold of 10 at sec 100
     * gives a relevantTime of 90.
     */
    private final int waitEventDurationThreshold;
    private final AtomicReference<Map<String, WaitEventUpdate>> tempEvents;

    public WaitEventStateTrackerWithAggregation(int segmentId,
                                                WaitEventStateTracker delegate,
                                                WaitEventRepository store,
                                                int waitEventDurationThreshold) {
        this.delegate = delegate;
        this.store = store;
        this.waitEventDurationThreshold = waitEventDurationThreshold;
        this.tempEvents = new AtomicReference<>(load(segmentId));
    }

    /**
     * @return Active (i.e. pending) wait events on the wrapped tracker
     */
    @Override
    public Set<String> getActiveEventLabels() {
        return delegate.getActiveEventLabels();
    }

    /**
     * @param currentTimestamp timestamp of the updates retrieval
     * @param updates actual list of wait events
     * @return list of wait statuses updates only for the events when aggregated one is completed
     */
    @Override
    public Map<TimeStamp, List<WaitStatusSnapshot.WaitStatus>> update(TimeStamp currentTimestamp,
                                                                      Map<String, WaitEventUpdate> updates) {
        // Collect changes
        val relevantTime = currentTimestamp.getSec() - waitEventDurationThreshold;
        // getNext never buffers a label the delegate holds, and a promoted label leaves the buffer
        // in the same call. toMap below throws if a label shows up in both streams.
        Set<String> activeEvents = getActiveEventLabels();

        Map<String, WaitEventUpdate> current = tempEvents.get();
        val next = getNext(current, updates, relevantTime, activeEvents);

        // For the label of active events
        // Actual updates are ones that exist in prev update resp. to relevant time,
        // or existed on the wrapped tracker for the moment
        val finalUpdates =
                Stream.concat(
                    current.entrySet()
                        .stream()
                        .filter(entry -> updates.containsKey(entry.getKey()))
                        .filter(entry -> entry.getValue().timestamp().getSec() <= relevantTime),
                    updates.entrySet()
                        .stream()
                        .filter(entry -> activeEvents.contains(entry.getKey())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Only newly buffered labels are written to the temp store, because the others are already
        // stored.
        val started = next.entrySet()
                .stream()
                .filter(entry -> !current.containsKey(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Labels of buffered events that ended or outlived waitEventDurationThreshold
        val moved = current.keySet()
                .stream()
                .filter(label -> !next.containsKey(label))
                .collect(Collectors.toSet());

        // The delegate runs first, so if it throws, neither the temp store nor the buffer changes.
        val result = delegate.update(currentTimestamp, finalUpdates);
        store.update(WAIT_EVENT_TEMP, started, moved);
        tempEvents.set(next);
        return result;
    }

    /**
     * Builds the next buffer from labels present in updates. Labels missing from updates drop out,
     * which is how an ended short event vanishes.
     */
    private Map<String, WaitEventUpdate> getNext(Map<String, WaitEventUpdate> current,
                                                 Map<String, WaitEventUpdate> updates,
                                                 long relevantTime,
                                                 Set<String> activeEvents) {
        return updates.entrySet()
                .stream()
                .map(waitEventUpdate -> {
                    val eventLabel = waitEventUpdate.getKey();
                    val currentEvent = current.get(eventLabel);

                    if (currentEvent != null) {
                        // With relevantTime 90, an event buffered at sec 95 stays buffered. One
                        // buffered at sec 85 leaves the buffer and is forwarded by update with its
                        // original timestamp.
                        if (currentEvent.timestamp().getSec() > relevantTime) {
                            return Pair.of(eventLabel, currentEvent);
                        }
                    } else {
                        // A first-seen label is buffered even if its timestamp is already older
                        // than relevantTime. It is forwarded no earlier than the next call.
                        if (!activeEvents.contains(waitEventUpdate.getKey())) {
                            // All new updates put into buffer,
                            // for active ones waiting for them to be completed
                            return Pair.of(waitEventUpdate.getKey(), waitEventUpdate.getValue());
                        }
                    }

                    // The label is either promoted this call or already tracked by the delegate.
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
    }

    private Map<String, WaitEventUpdate> load(int segmentId) {
        return  store.load(segmentId, WAIT_EVENT_TEMP);
    }
}
