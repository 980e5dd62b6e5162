/*
 * Wraps another cache factory so the active-object cache is mirrored into a shared Hazelcast map.
 * Each label created in the local active cache is put into the map with the current time, and
 * removal, eviction or expiry of the label takes it out again. The temp and snapshot caches pass
 * through unchanged. ExecutorObjectStateProvider reads this map to decide which labels are active.
 */
package io.arenadata.adcc.agent.olap;

import com.hazelcast.map.IMap;

import io.arenadata.adcc.agent.dto.SessionDto;

import lombok.extern.slf4j.Slf4j;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.event.CacheEntryCreatedListener;
import org.cache2k.event.CacheEntryEvictedListener;
import org.cache2k.event.CacheEntryExpiredListener;
import org.cache2k.event.CacheEntryRemovedListener;

@Slf4j
public class DistributedActiveCacheFactory<T> implements ObjectStateManagerCacheFactory<T> {

    private final ObjectStateManagerCacheFactory<T> delegate;
    private final IMap<String, Long> activeDistributedMap;

    public DistributedActiveCacheFactory(IMap<String, Long> activeDistributedMap,
                                         ObjectStateManagerCacheFactory<T> delegate) {
        this.delegate = delegate;
        this.activeDistributedMap = activeDistributedMap;
        // Clearing a distributed map empties it for every member that shares it, not only for this
        // node.
        this.activeDistributedMap.clear();
    }

    @Override
    public Cache<Integer, SessionDto> getTempCache() {
        return delegate.getTempCache();
    }

    @Override
    public Cache2kBuilder<String, Long> getActiveCache() {
        // The listeners are added to the delegate's builder, so they take effect only once the
        // caller calls build(), as ObjectStateManager does.
        return delegate.getActiveCache()
                .addListener((CacheEntryCreatedListener<String, Long>) (cache, entry) -> {
                    log.trace("Moving object id {} to active", entry.getKey());
                    // The put is asynchronous so the cache listener does not wait on the cluster;
                    // a failure is only logged, and the label is then missing from the shared map.
                    activeDistributedMap.putAsync(entry.getKey(), System.currentTimeMillis())
                            .whenCompleteAsync((aVoid, throwable) -> {
                                if (throwable != null) {
                                    log.error("Error while putting active query id", throwable);
                                }
                            });
                })
                .addListener((CacheEntryRemovedListener<String, Long>) (cache, entry) -> {
                    log.debug("QueryId {} removing from activeQueryIdCache", entry.getKey());
                    removeActiveObject(entry.getKey());
                })
                .addListener((CacheEntryEvictedListener<String, Long>) (cache, entry) -> {
                    log.debug("QueryId {} evicting from activeQueryIdCache", entry.getKey());
                    removeActiveObject(entry.getKey());
                })
                .addListener((CacheEntryExpiredListener<String, Long>) (cache, entry) -> {
                    log.debug("QueryId {} expired from activeQueryIdCache", entry.getKey());
                    removeActiveObject(entry.getKey());
                });

    }

    @Override
    public Cache<String, T> getSnapshotCache() {
        return delegate.getSnapshotCache();
    }

    private void removeActiveObject(String key) {
        // A failed asynchronous removal is only logged, and the label stays in the shared map.
        activeDistributedMap.removeAsync(key)
                .whenComplete((aVoid, throwable) -> {
                    if (throwable != null) {
                        log.error("Error removing queryId {} from active-queries", key, throwable);
                    } else {
                        log.debug("QueryId {} removed from activeQueryIdCache", key);
                    }
                });
    }
}
