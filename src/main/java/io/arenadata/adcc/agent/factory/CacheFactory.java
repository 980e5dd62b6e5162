/*
 * Builds the cache2k caches the agent uses from AdccAgentCacheProperties. Query and transaction
 * tracking each get one factory that bundles a temp cache keyed by Integer, an unbuilt
 * active-cache builder, and a snapshot cache. Each factory is built lazily by a memoized supplier
 * on the first getQueryCacheFactory or getTransactionCacheFactory call, and the same instance is
 * returned afterwards. Configuration errors in snapshot expiry therefore show up on that first
 * call, not when the bean is constructed. close shuts down the cache2k provider.
 */
package io.arenadata.adcc.agent.factory;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.arenadata.adcc.agent.dto.SessionDto;
import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.olap.ObjectStateManagerCacheFactory;
import io.arenadata.adcc.agent.olap.QuerySnapshot;
import io.arenadata.adcc.agent.olap.TransactionSnapshot;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.CacheManager;
import org.springframework.stereotype.Component;

@Component
public class CacheFactory implements AutoCloseable {

    /**
     * Extra seconds added to twice the move-to-active timeout when deriving default expiry times.
     */
    private static final int EXPIRE_DELAY_SEC = 5;

    private final AdccAgentCacheProperties properties;
    private final Supplier<ObjectStateManagerCacheFactory<QuerySnapshot>> queryCacheFactory;
    private final Supplier<ObjectStateManagerCacheFactory<TransactionSnapshot>> transactionCacheFactory;

    /**
     * Only stores the suppliers; no cache is built here.
     */
    public CacheFactory(AdccAgentCacheProperties properties) {
        this.properties = properties;

        // The temp cache lives for twice the move-to-active timeout plus 5 s. For example, a
        // timeout of 10 gives 25 s. The 2L widens the product to long.
        this.queryCacheFactory = Suppliers.memoize(() -> new ObjectStateManagerCacheFactoryImpl<>(
            getTempQueriesCache(properties.getQueryIdCache().getMoveToActiveTimeoutSeconds() * 2L + EXPIRE_DELAY_SEC),
            getActiveQueriesCacheBuilder(),
            getQuerySnapshotCache()));

        // Uses the same queryIdCache timeout as the query factory, so both temp caches share one
        // expiry.
        this.transactionCacheFactory = Suppliers.memoize(() -> new ObjectStateManagerCacheFactoryImpl<>(
                getTempTransactionCache(properties.getQueryIdCache().getMoveToActiveTimeoutSeconds() * 2L + EXPIRE_DELAY_SEC),
                getActiveTransactionCacheBuilder(),
                getTransactionSnapshotCache()));
    }

    /**
     * The anonymous subclass lets cache2k read the key and value types. The builder is returned
     * unbuilt, so the caller finishes and builds the cache.
     */
    public Cache2kBuilder<String, Long> getActiveQueriesCacheBuilder() {
        return new Cache2kBuilder<String, Long>() {}
                .name("activeQueryIdCache")
                .entryCapacity(properties.getActiveQueryIdCache().getSize())
                .expireAfterWrite(properties.getActiveQueryIdCache().getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
    }

    public Cache<Integer, SessionDto> getTempQueriesCache(long tempExpirationTimeout) {
        return new Cache2kBuilder<Integer, SessionDto>() {}
                .name("tempQueryIdCache")
                .entryCapacity(properties.getTempQueryIdCache().getSize())
                .expireAfterWrite(tempExpirationTimeout, TimeUnit.SECONDS)
                .build();
    }

    public Cache<Integer, SessionDto> getTempTransactionCache(long tempExpirationTimeout) {
        return new Cache2kBuilder<Integer, SessionDto>() {}
                .name("tempTransactionIdCache")
                .entryCapacity(properties.getTempTransactionIdCache().getSize())
                .expireAfterWrite(tempExpirationTimeout, TimeUnit.SECONDS)
                .build();
    }

    public Cache2kBuilder<String, Long> getActiveTransactionCacheBuilder() {
        return new Cache2kBuilder<String, Long>() {}
                .name("activeTransactionCache")
                .entryCapacity(properties.getActiveTransactionCache().getSize())
                .expireAfterWrite(properties.getActiveTransactionCache().getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
    }

    public Cache<String, QuerySnapshot> getQuerySnapshotCache() {
        int expireTime = getExpireTime(
            properties.getQueryIdCache().getMoveToActiveTimeoutSeconds(),
            properties.getQuerySnapshotCache().getExpirationSeconds());
        return new Cache2kBuilder<String, QuerySnapshot>() {}
                .name("querySnapshotCache")
                .expireAfterWrite(expireTime, TimeUnit.SECONDS)
                .entryCapacity(properties.getQuerySnapshotCache().getCapacity())
                .build();
    }

    public Cache<String, TransactionSnapshot> getTransactionSnapshotCache() {
        int expireTime = getExpireTime(
                properties.getQueryIdCache().getMoveToActiveTimeoutSeconds(),
                properties.getTransactionSnapshotCache().getExpirationSeconds());
        return new Cache2kBuilder<String, TransactionSnapshot>() {}
                .name("transactionSnapshotCache")
                .expireAfterWrite(expireTime, TimeUnit.SECONDS)
                .entryCapacity(properties.getTransactionSnapshotCache().getCapacity())
                .build();
    }

    /**
     * storeByReference keeps the cached ShortQueryGroupDto objects themselves, so update calls on
     * a fetched group change the cached entry. The builder is returned unbuilt.
     */
    public Cache2kBuilder<Integer, ShortQueryGroupDto> getShortQueryGroupCache() {
        return new Cache2kBuilder<Integer, ShortQueryGroupDto>() {}
            .name("shortQueryGroupCache")
            .storeByReference(true)
            .expireAfterWrite(properties.getShortQueryGroupCache().getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
    }

    /**
     * A non-zero expirationSeconds is used as given; zero falls back to the default formula. For
     * example, timeout 10 with expiration 0 gives 25. Timeout 10 with expiration 8 throws, because
     * a snapshot must not expire before the timeout.
     */
    private static int getExpireTime(int moveToActiveTimeoutSeconds, int expirationSeconds) {
        int expireTime = expirationSeconds != 0
            ? expirationSeconds
            : moveToActiveTimeoutSeconds * 2 + EXPIRE_DELAY_SEC;

        if (moveToActiveTimeoutSeconds > expireTime) {
            throw new IllegalStateException("queryIdCache.moveToActiveTimeoutSeconds can't be more " +
                "than querySnapshotCache.expirationSeconds");
        }
        return expireTime;
    }

    public ObjectStateManagerCacheFactory<QuerySnapshot> getQueryCacheFactory() {
        return queryCacheFactory.get();
    }

    public ObjectStateManagerCacheFactory<TransactionSnapshot> getTransactionCacheFactory() {
        return transactionCacheFactory.get();
    }

    @Override
    public void close() throws Exception {
        // Closes the default cache2k provider and with it the caches it manages, not only the ones
        // built here.
        CacheManager.PROVIDER.close();
    }

    /**
     * A plain holder of the three parts passed in; it adds no logic of its own.
     */
    @RequiredArgsConstructor
    public static class ObjectStateManagerCacheFactoryImpl<T> implements ObjectStateManagerCacheFactory<T> {
        @Getter
        private final Cache<Integer, SessionDto> tempCache;
        @Getter
        private final Cache2kBuilder<String, Long> activeCache;
        @Getter
        private final Cache<String, T> snapshotCache;
    }
}
