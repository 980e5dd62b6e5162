/*
 * Stores and reads wait-event entries in RocksDB column families picked by name, with string keys
 * kept as UTF-8 bytes. Writes collect all deletions and puts for one call into a single WriteBatch
 * that is written once, and reads scan forward from a key prefix. Each call asks RocksDbManager
 * for the column family handle and the database, so this class holds no state of its own beyond
 * that manager.
 */
package io.arenadata.adcc.rocksdb;

import io.arenadata.adcc.agent.waitevent.WaitEventStore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.rocksdb.RocksDBException;
import org.rocksdb.WriteBatch;
import org.rocksdb.WriteOptions;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
@Slf4j
public class WaitEventStoreRocksDbImpl implements WaitEventStore {
    private final RocksDbManager rocksDbManager;

    @Override
    public void update(String handleName, Map<String, byte[]> updates, Set<String> keysToDelete) {
        // Returning early avoids a handle lookup and the write of an empty batch when there is
        // nothing to change.
        if (updates.isEmpty() && keysToDelete.isEmpty()) {
            return;
        }
        var handle = rocksDbManager.handle(handleName);
        try {
            try (var batch = new WriteBatch(); var opts = new WriteOptions()) {
                // Deletes are queued before puts, and a batch applies its operations in order, so
                // a key that is both in keysToDelete and in updates ends up holding the new value.
                for (var key : keysToDelete) {
                    log.debug("Delete the key {} from the column family {}", key, handleName);
                    batch.delete(handle, key.getBytes(StandardCharsets.UTF_8));
                }
                for (var entry : updates.entrySet()) {
                    log.debug("Put the key {} to the column family {}", entry.getKey(), handleName);
                    batch.put(handle, entry.getKey().getBytes(StandardCharsets.UTF_8), entry.getValue());
                }
                // The batch is applied as one atomic write, so either every delete and put of this
                // call lands or none does.
                rocksDbManager.rocksDb().write(opts, batch);
            }
        }
        catch (RocksDBException e) {
            throw new RuntimeException("Failed to write updates for the column family %s: %s"
                    .formatted(handleName, e.getMessage()), e);
        }
    }

    @Override
    public Map<String, byte[]> loadByKeyPrefix(String handleName, String keyPrefix) {
        var handle = rocksDbManager.handle(handleName);
        var prefix = keyPrefix.getBytes(StandardCharsets.UTF_8);
        var result = new HashMap<String, byte[]>();
        try (var it = rocksDbManager.rocksDb().newIterator(handle)) {
            // Seek goes to the first key not below the prefix in the column family's key order,
            // and the loop stops at the first key that no longer starts with it. For example, with
            // keys "a1x", "a1y", "a2" and prefix "a1", the first two are loaded and the scan stops
            // at "a2".
            it.seek(prefix);
            while (it.isValid() && ArrayUtils.startsWith(it.key(), prefix)) {
                var key = new String(it.key(), StandardCharsets.UTF_8);
                log.debug("Load the key {} from the column family {}", key, handleName);
                result.put(key, it.value());
                it.next();
            }
        }
        // An empty map comes back when no key carries the prefix.
        return result;
    }
}
