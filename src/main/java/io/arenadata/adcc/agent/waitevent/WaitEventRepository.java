/*
 * Converts wait event maps to and from protobuf bytes and passes them to an optional
 * WaitEventStore under a column family name. One update call upserts the serialized entries and
 * deletes the given keys. Loads return every entry whose key starts with a segment prefix. When no
 * store bean exists, a no-op store is used.
 */
package io.arenadata.adcc.agent.waitevent;

import ADBCC.storage.StorageModel;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class WaitEventRepository {
    /**
     * Empty when no WaitEventStore bean is available; getStore then uses the no-op store.
     */
    private final Optional<WaitEventStore> store;

    public void update(WaitEventRepositoryName columnFamily,
                       Map<String, WaitEventUpdate> updates,
                       Set<String> keysToDelete) {
        val serializedUpdates = updates.entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> serialize(entry.getValue())));

        getStore().update(columnFamily.getName(), serializedUpdates, keysToDelete);
    }

    public Map<String, WaitEventUpdate> load(int segmentId,
                                             WaitEventRepositoryName columnFamily) {
        return getStore().loadByKeyPrefix(
                columnFamily.getName(),
                WaitEventLabel.segmentPrefix(segmentId))
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> deserialize(entry.getValue())));
    }

    private WaitEventStore getStore() {
        return store.orElse(WaitEventStore.noOpWaitEventStore);
    }

    private byte[] serialize(WaitEventUpdate update) {
        // Only timestamp and status are stored; the label is the key.
        return StorageModel.WaitEventStatusStored.newBuilder()
                .setTimestamp(update.timestamp())
                .setStatus(update.status())
                .build()
                .toByteArray();

    }

    private WaitEventUpdate deserialize(byte[] bytes) {
        try {
            StorageModel.WaitEventStatusStored stored = StorageModel.WaitEventStatusStored.parseFrom(bytes);
            return new WaitEventUpdate(stored.getTimestamp(), stored.getStatus());
        } catch (InvalidProtocolBufferException e) {
            // One corrupt entry fails the whole load with an unchecked exception instead of being
            // skipped.
            throw new RuntimeException("Failed to deserialize wait event from the store: " + e.getMessage(), e);
        }
    }
}
