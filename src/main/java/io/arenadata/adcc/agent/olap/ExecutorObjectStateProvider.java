/*
 * Decides activity from the shared Hazelcast map of active labels, while snapshots for inactive
 * labels are buffered in a local cache. When an entry is added to the shared map, any local
 * snapshot for that key is removed and handed to every registered active listener. Ignored-object
 * listeners are accepted but never stored or called.
 */
package io.arenadata.adcc.agent.olap;

import com.hazelcast.map.IMap;
import com.hazelcast.map.listener.EntryAddedListener;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.cache2k.Cache;

@Slf4j
public class ExecutorObjectStateProvider implements ObjectStateProvider<QuerySnapshot> {
    private final IMap<String, Long> activeDistributedMap;
    private final Cache<String, QuerySnapshot> objectSnapshots;
    private final Function<String, QuerySnapshot> snapshotBuilder;
    private final Collection<Consumer<QuerySnapshot>> onObjectActiveListeners = new CopyOnWriteArrayList<>();

    public ExecutorObjectStateProvider(IMap<String, Long> activeDistributedMap, Cache<String, QuerySnapshot> objectSnapshots, Function<String, QuerySnapshot> snapshotBuilder) {
        this.activeDistributedMap = activeDistributedMap;
        this.objectSnapshots = objectSnapshots;
        this.snapshotBuilder = snapshotBuilder;
        // The false argument asks Hazelcast to leave values out of the events, since only the key
        // is used.
        this.activeDistributedMap.addEntryListener((EntryAddedListener<String, Long>) event -> {
            // peekAndRemove means a buffered snapshot is delivered at most once, and a later add
            // of the same key finds nothing to deliver.
            final QuerySnapshot snapshot = objectSnapshots.peekAndRemove(event.getKey());
            if (snapshot != null) {
                onObjectActiveListeners.forEach(listener -> listener.accept(snapshot));
            }
        }, false);
    }

    @Override
    public boolean isObjectActive(String key) {
        // Each check consults the shared map, so a label made active on another node counts as
        // active here.
        return activeDistributedMap.containsKey(key);
    }

    @Override
    public QuerySnapshot getObjectSnapshot(String key) {
        return objectSnapshots.computeIfAbsent(key, snapshotBuilder);
    }

    @Override
    public void addOnObjectActiveListener(Consumer<QuerySnapshot> listener) {
        onObjectActiveListeners.add(listener);
    }

    @Override
    public void addOnObjectIgnoredListener(Consumer<QuerySnapshot> listener) {
        // nop
    }
}
