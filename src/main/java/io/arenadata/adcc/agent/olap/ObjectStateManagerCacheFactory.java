package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.dto.SessionDto;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;

/**
 * The caches of an ObjectStateManager: the temp objects by session id, the active objects by label
 * (a builder, so listeners can still be added) and the snapshots by label.
 */
public interface ObjectStateManagerCacheFactory<T> {
    Cache<Integer, SessionDto> getTempCache();

    Cache2kBuilder<String, Long> getActiveCache();

    Cache<String, T> getSnapshotCache();
}
