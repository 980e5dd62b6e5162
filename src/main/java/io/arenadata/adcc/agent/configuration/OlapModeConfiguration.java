/*
 * Wires the ADCC client and the tracking of query and transaction state for OLAP mode, split by
 * whether the utility service is enabled. A dispatch node wraps the gRPC client in a caching
 * client inside a master client backed by state managers. Those managers keep active queries in
 * the Hazelcast map "active-queries" and transactions in a cache from the cache factory, and one
 * refresher covers both. An executor node wraps the gRPC client in a caching client built on a
 * state provider that uses the same named map. In both roles the wrapper is the primary
 * "adccClient" bean, so injection by type receives it instead of the raw "grpcClient".
 */
package io.arenadata.adcc.agent.configuration;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.olap.ActiveObjectRefresher;
import io.arenadata.adcc.agent.olap.CacheableAdccClient;
import io.arenadata.adcc.agent.olap.DistributedActiveCacheFactory;
import io.arenadata.adcc.agent.olap.ExecutorAdccClient;
import io.arenadata.adcc.agent.olap.ExecutorObjectStateProvider;
import io.arenadata.adcc.agent.olap.MasterAdccClient;
import io.arenadata.adcc.agent.olap.ObjectStateManager;
import io.arenadata.adcc.agent.olap.ObjectStateProvider;
import io.arenadata.adcc.agent.olap.QuerySnapshot;
import io.arenadata.adcc.agent.olap.TransactionSnapshot;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * EXECUTOR & DISPATCH Instance Configuration. Used when adcc-agent.olapMode = true
 */
@Slf4j
@Configuration
@ConditionalOnProperty(prefix = "adcc-agent", name = "olapMode", havingValue = "true")
public class OlapModeConfiguration {

    /**
     * Both node roles open the Hazelcast map under this name, so they address the same distributed
     * map when they are joined in one cluster.
     */
    public static String ACTIVE_QUERIES_MAP_NAME = "active-queries";

    /**
     * Active only when OLAP mode and the utility service are both enabled, which rules out the
     * executor configuration below.
     */
    @Configuration
    @ConditionalOnExpression("${adcc-agent.olapMode} && ${adcc-agent.utility.service.enabled}")
    @AllArgsConstructor
    protected static class MasterNodeConfiguration {
        private final CacheFactory cacheFactory;
        private final HazelcastInstance hz;
        private final AdccAgentCacheProperties properties;

        @Primary
        @Bean(value = "adccClient")
        public AdccClient getAdccClient(@Qualifier("grpcClient") GrpcClient grpcClient) {
            // queryStateManager() is called twice, but @Configuration proxying returns the single
            // bean, so the caching client and the master client share one query state manager.
            return new MasterAdccClient(
                    new CacheableAdccClient(grpcClient, queryStateManager()),
                    queryStateManager(),
                    transactionStateManager(),
                    cacheFactory.getShortQueryGroupCache());
        }

        @Bean
        public ObjectStateManager<QuerySnapshot> queryStateManager() {
            return new ObjectStateManager<>(
                    properties,
                    new DistributedActiveCacheFactory<>(
                            hz.getMap(ACTIVE_QUERIES_MAP_NAME), cacheFactory.getQueryCacheFactory()
                    ),
                    QuerySnapshot::new
            );
        }

        @Bean
        public ObjectStateManager<TransactionSnapshot> transactionStateManager() {
            return new ObjectStateManager<>(
                    properties,
                    cacheFactory.getTransactionCacheFactory(),
                    TransactionSnapshot::new
            );
        }

        /**
         * Spring injects every ObjectStateManager bean into this list, which here means the query
         * and the transaction managers.
         */
        @Bean
        public ActiveObjectRefresher activeObjectsRefresher(List<ObjectStateManager<?>> stateManagers,
                                                            AdccAgentCacheProperties properties) {
            return new ActiveObjectRefresher(
                    stateManagers,
                    properties
            );
        }
    }

    /**
     * Active in OLAP mode when the utility service is disabled.
     */
    @Configuration
    @ConditionalOnExpression("${adcc-agent.olapMode} && !${adcc-agent.utility.service.enabled}")
    protected static class ExecutorNodeConfiguration {

        @Primary
        @Bean(value = "adccClient")
        public AdccClient getAdccClient(final ObjectStateProvider<QuerySnapshot> stateProvider,
                                        @Qualifier("grpcClient") GrpcClient grpcClient) {
            return new ExecutorAdccClient(
                    new CacheableAdccClient(grpcClient, stateProvider)
            );
        }

        @Bean
        public ExecutorObjectStateProvider executorObjectStateProvider(CacheFactory cacheFactory,
                                                                       HazelcastInstance hz) {
            // Takes the shared map and a query snapshot cache from the cache factory directly,
            // rather than building a state manager as the dispatch node does.
            return new ExecutorObjectStateProvider(
                    hz.getMap(ACTIVE_QUERIES_MAP_NAME),
                    cacheFactory.getQuerySnapshotCache(),
                    QuerySnapshot::new
            );
        }
    }

}
