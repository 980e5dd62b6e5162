package io.arenadata.adcc.common;

import java.time.Clock;
import java.time.ZoneOffset;

/**
 * The clock and offset that every time stamp is taken with.
 */
public final class CommonConfiguration {
    public static final ZoneOffset ZONE_OFFSET = ZoneOffset.UTC;
    public static final Clock SYSTEM_CLOCK = Clock.system(ZONE_OFFSET);

    private CommonConfiguration() {
    }
}
