/*
 * Binds settings under adcc-agent.cache into a Spring bean, with one nested object per cache. Most
 * caches share the generic Properties shape, while the query id cache and wait event cache use
 * their own types.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(value = "adcc-agent.cache")
public class AdccAgentCacheProperties {

    private QueryIdCacheProperties queryIdCache;
    private Properties querySnapshotCache;
    private Properties transactionSnapshotCache;
    private Properties activeQueryIdCache;
    private Properties activeTransactionCache;
    private Properties tempQueryIdCache;
    private Properties tempTransactionIdCache;
    private Properties shortQueryGroupCache;
    private WaitEventProperties waitEventCache;

    @Data
    public static class Properties {
        private int size;
        private int capacity;
        private int expireAfterWriteSeconds;
        private int expireAfterFinishSeconds;
        private int expirationSeconds;
    }

    @Data
    public static class WaitEventProperties {
        private int waitEventDurationThreshold;
    }

    @Data
    public static class QueryIdCacheProperties {
        private int moveToActiveTimeoutSeconds;
        private int scheduleMs;
    }

}
