package io.arenadata.adcc.common.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * The same hash for names that differ only in case, for example "ADB" and "adb".
     */
    public static int getHashcodeFromLowerCaseString(String value) {
        return value.toLowerCase(Locale.ROOT).hashCode();
    }
}
