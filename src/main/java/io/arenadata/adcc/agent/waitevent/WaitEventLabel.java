/*
 * Builds wait event keys from the segment id, session id, ccnt, pid, event type and event, joined
 * by dashes. Segment 3 gives prefix "3-", which the repository uses to load that segment's keys.
 */
package io.arenadata.adcc.agent.waitevent;

import ADBCC.agent.WaitSnapshot;

public class WaitEventLabel {
    private static final String SEPARATOR = "-";

    public static String segmentPrefix(int segmentId) {
        return segmentId + SEPARATOR;
    }

    public static String label(int segmentId, WaitSnapshot.WaitSample sample) {
        return segmentPrefix(segmentId) + String.join(SEPARATOR,
                Integer.toString(sample.getSessionId()),
                Integer.toString(sample.getCcnt()),
                Integer.toString(sample.getPid()),
                sample.getEventType(),
                sample.getEvent());
    }
}
