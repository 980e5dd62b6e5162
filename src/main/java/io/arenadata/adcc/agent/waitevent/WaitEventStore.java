package io.arenadata.adcc.agent.waitevent;

import java.util.Map;
import java.util.Set;

/**
 * Keeps serialized wait events by label, in named column families.
 */
public interface WaitEventStore {

    /**
     * Keeps nothing.
     */
    WaitEventStore noOpWaitEventStore = new WaitEventStore() {
        @Override
        public void update(String handleName, Map<String, byte[]> updates, Set<String> keysToDelete) {
        }

        @Override
        public Map<String, byte[]> loadByKeyPrefix(String handleName, String keyPrefix) {
            return Map.of();
        }
    };

    /**
     * Deletes keysToDelete and writes updates in one step.
     */
    void update(String handleName, Map<String, byte[]> updates, Set<String> keysToDelete);

    Map<String, byte[]> loadByKeyPrefix(String handleName, String keyPrefix);
}
