/*
 * Tracks which wait events of one segment are active by comparing each new label map with the
 * previous one. The constructor loads that segment's entries from the active column family. Each
 * update stores newly seen events and deletes vanished ones, replaces the in-memory map, and
 * returns the start and end statuses grouped by timestamp. Started events keep the status they
 * arrived with. Finished ones are rewritten with the current timestamp and status ENDED.
 */
package io.arenadata.adcc.agent.waitevent;

import static io.arenadata.adcc.agent.waitevent.WaitEventRepositoryName.WAIT_EVENT_ACTIVE;

import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot;
import ADBCC.agent.TimeStamp;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SimpleWaitEventStateTracker implements WaitEventStateTracker {

    private final WaitEventRepository repository;
    /**
     * Label-to-update map from the last call; the whole map is swapped, never edited in place.
     */
    private final AtomicReference<Map<String, WaitEventUpdate>> activeEvents;

    public SimpleWaitEventStateTracker(int segmentId,
                                       WaitEventRepository repository) {
        this.repository = repository;
        this.activeEvents = new AtomicReference<>(load(segmentId));
    }

    @Override
    public Set<String> getActiveEventLabels() {
        return activeEvents.get().keySet();
    }

    /**
     * Example: previous labels {a, b} and updates {b, c} store c, delete a, and return c's status
     * plus a's ENDED status at currentTimestamp. b is neither stored nor reported.
     */
    @Override
    public Map<TimeStamp, List<WaitStatusSnapshot.WaitStatus>> update(TimeStamp currentTimestamp,
                                                                      Map<String, WaitEventUpdate> updates) {
        // Collect changes
        Map<String, WaitEventUpdate> prev = activeEvents.get();

        // Events that just started
        Map<String, WaitEventUpdate> started = updates.entrySet()
                .stream()
                .filter(entry -> !prev.containsKey(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Events that finished
        Map<String, WaitEventUpdate> finished = prev.entrySet()
                .stream()
                .filter(entry -> !updates.containsKey(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey,
                        entry -> entry.getValue().finish(currentTimestamp)));

        // Update store and internal state
        repository.update(WAIT_EVENT_ACTIVE, started, finished.keySet());
        // The caller's map itself becomes the state, so continuing labels now hold their new
        // values, though those values are not written to the repository.
        activeEvents.set(updates);

        // Make results for returning
        return Stream.concat(
                started.values().stream(),
                finished.values().stream())
                .collect(Collectors.groupingBy(WaitEventUpdate::timestamp,
                        Collectors.mapping(WaitEventUpdate::status,
                                Collectors.toList())));
    }

    private Map<String, WaitEventUpdate> load(int segmentId) {
        return  repository.load(segmentId, WAIT_EVENT_ACTIVE);
    }

}
