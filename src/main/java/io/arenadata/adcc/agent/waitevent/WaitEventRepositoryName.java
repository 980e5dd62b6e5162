/*
 * Names the store column families that hold active wait events and temporarily buffered ones.
 */
package io.arenadata.adcc.agent.waitevent;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum WaitEventRepositoryName {
    WAIT_EVENT_ACTIVE("waitEventActive"),
    WAIT_EVENT_TEMP("waitEventTemp");

    private final String name;
}
