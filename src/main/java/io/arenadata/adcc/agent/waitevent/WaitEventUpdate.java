/*
 * Pairs a wait status with its timestamp. finish returns a copy stamped with the end time and
 * status ENDED, and leaves this record unchanged.
 */
package io.arenadata.adcc.agent.waitevent;

import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot;
import ADBCC.agent.TimeStamp;

public record WaitEventUpdate(TimeStamp timestamp,
                              WaitStatusSnapshot.WaitStatus status) {

    public WaitEventUpdate finish(TimeStamp endTimestamp) {
        return new WaitEventUpdate(
                endTimestamp,
                status.toBuilder().setStatus(
                        WaitStatusSnapshot.WaitStatus.Status.ENDED).build()
        );
    }
}
