package io.arenadata.adcc.common.util;

/**
 * Names under which messages are counted.
 */
public final class EurekaUtils {
    private EurekaUtils() {
    }

    /**
     * The message's type name, for example "Query" or "QueryStatus".
     */
    public static String getMessageName(Object message) {
        return message.getClass().getSimpleName();
    }
}
