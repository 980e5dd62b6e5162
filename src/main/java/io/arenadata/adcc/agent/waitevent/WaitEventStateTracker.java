package io.arenadata.adcc.agent.waitevent;

import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot;
import ADBCC.agent.TimeStamp;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface WaitEventStateTracker {
    /**
     * These are the labels this tracker has reported as started and not yet ended. They are the
     * keys of the last accepted update.
     */
    Set<String> getActiveEventLabels();

    /**
     * Update stored wait events and return the resulting status changes
     *
     * @param currentTimestamp timestamp of the updates retrieval
     * @param updates actual list of wait events
     * @return wait status updates grouped by timestamp
     */
    Map<TimeStamp, List<WaitStatusSnapshot.WaitStatus>> update(TimeStamp currentTimestamp,
                                                               Map<String, WaitEventUpdate> updates);
}
