package io.arenadata.adcc.agent.olap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import ADBCC.agent.Plan;
import ADBCC.agent.Plan.Node.NodeStatus;
import ADBCC.agent.Query;
import ADBCC.agent.Query.QueryStatus;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TimeStamp;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Message;
import com.hazelcast.config.ClasspathYamlConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.AdccClientAdapter;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties.Properties;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties.QueryIdCacheProperties;
import io.arenadata.adcc.agent.utils.Utils;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The nodes' clients over an embedded member (the shipped hazelcast.yaml in a cluster of its own).
 */
class OlapNodesTest {
    static HazelcastInstance hz;

    final AdccAgentCacheProperties properties = properties();
    final CacheFactory caches = new CacheFactory(properties);
    final IMap<String, Long> map = hz.getMap("active-queries-" + UUID.randomUUID());
    final List<String> sent = new CopyOnWriteArrayList<>();
    // records "method label[ status]"; the adapter keeps Object's methods off the proxy
    final AdccClient recorder = new AdccClientAdapter((AdccClient) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{AdccClient.class}, (proxy, method, args) -> {
                sent.add(method.getName() + describe(args[0]));
                return null;
            }));
    final long now = System.currentTimeMillis() / 1000;

    @BeforeAll
    static void startMember() {
        hz = Hazelcast.newHazelcastInstance(new ClasspathYamlConfig("hazelcast.yaml").setClusterName("test-" + UUID.randomUUID()));
    }

    @AfterAll
    static void stopMember() {
        hz.shutdown();
    }

    @AfterEach
    void closeCaches() throws Exception {
        caches.close();
    }

    @Test
    void dispatchSendsALongQueryOnceActiveAndGroupsShortOnes() throws Exception {
        ObjectStateManager<QuerySnapshot> queries = new ObjectStateManager<>(properties,
                new DistributedActiveCacheFactory<>(map, caches.getQueryCacheFactory()), QuerySnapshot::new);
        ObjectStateManager<TransactionSnapshot> transactions = new ObjectStateManager<>(properties,
                caches.getTransactionCacheFactory(), TransactionSnapshot::new);
        AdccClient client = new MasterAdccClient(new CacheableAdccClient(recorder, queries), queries, transactions,
                caches.getShortQueryGroupCache());
        client.createQuery(query(7, now - 10));
        client.updateQuery(status(7, now - 10, QueryStatus.Status.BLOCKED));
        client.createPlan(plan(7));
        client.updatePlan(node(7, NodeStatus.Status.FINISHED));
        client.updatePlan(node(7, NodeStatus.Status.EXECUTING));
        client.processSpills(spills(7));
        client.createOrUpdateTxn(txn(now - 10));
        for (int ssid : new int[]{8, 9}) {
            client.createQuery(query(ssid, now));
            client.createPlan(plan(ssid));
            client.updateQuery(status(ssid, now + ssid - 8, QueryStatus.Status.ENDED));
        }
        assertThat(sent).isEmpty();

        try (ActiveObjectRefresher refresher = new ActiveObjectRefresher(List.of(queries, transactions), properties)) {
            refresher.propagateActiveObjects();
        }
        await().until(() -> map.keySet().equals(Set.of("1-7-1")));
        client.updateQuery(status(7, now, QueryStatus.Status.ENDED));

        await().until(() -> sent.size() == 9);
        assertThat(sent).containsExactly("createQuery 1-7-1", "updateQuery 1-7-1 BLOCKED", "createPlan 1-7-1",
                "updatePlan 1-7-1 EXECUTING", "updatePlan 1-7-1 FINISHED", "processSpills 1-7-1",
                "createOrUpdateTxn 9-5 ACTIVE", "updateQuery 1-7-1 ENDED",
                "saveShortQueryGroup {bob=ShortQueryGroupDto.Statistic(totalCount=2, totalDuration=1)}");
    }

    @Test
    void executeHoldsPlanDataUntilTheDispatchNodeMakesTheQueryActive() {
        AdccClient client = new ExecutorAdccClient(new CacheableAdccClient(recorder,
                new ExecutorObjectStateProvider(map, caches.getQuerySnapshotCache(), QuerySnapshot::new)));
        client.createQuery(query(7, now - 10));
        client.updateQuery(status(7, now, QueryStatus.Status.ENDED));
        client.createOrUpdateTxn(txn(now - 10));
        client.createPlan(plan(7));
        client.updatePlan(node(7, NodeStatus.Status.EXECUTING));
        client.processSpills(spills(7, 8));
        assertThat(sent).isEmpty();

        map.put("1-7-1", System.currentTimeMillis());
        await().until(() -> sent.size() == 3);
        client.updatePlan(node(7, NodeStatus.Status.FINISHED));
        assertThat(sent).containsExactly("createPlan 1-7-1", "updatePlan 1-7-1 EXECUTING", "processSpills 1-7-1",
                "updatePlan 1-7-1 FINISHED");
    }

    @Test
    void sessionsAsOldAsTheTimeoutActivateYoungerOnesAreIgnoredActiveOnesExpireAfterFinish() {
        ObjectStateManager<QuerySnapshot> manager = new ObjectStateManager<>(properties,
                new DistributedActiveCacheFactory<>(map, caches.getQueryCacheFactory()), QuerySnapshot::new);
        List<String> active = new CopyOnWriteArrayList<>();
        List<String> ignored = new CopyOnWriteArrayList<>();
        manager.addOnObjectActiveListener(snapshot -> active.add(snapshot.getKey()));
        manager.addOnObjectIgnoredListener(snapshot -> ignored.add(snapshot.getKey()));
        List.of("a", "b", "c").forEach(manager::getObjectSnapshot);
        manager.addTemp("a", 1, now - 2);
        manager.addTemp("b", 2, now);
        // ended, but only after the timeout
        manager.addTemp("c", 3, now - 2);
        manager.updateTemp("c", 3, now);
        manager.propagateActiveObjects();
        assertThat(active).containsExactly("c", "a");
        assertThat(manager.isObjectActive("b")).isFalse();
        manager.updateTemp("b", 2, now);
        assertThat(ignored).containsExactly("b");
        await().until(() -> map.keySet().equals(Set.of("a", "c")));

        manager.updateTemp("a", 1, now);
        assertThat(manager.isObjectActive("a")).isTrue();
        await().until(() -> !manager.isObjectActive("a") && !map.containsKey("a"));
        assertThat(manager.isObjectActive("c")).isTrue();
    }

    // active after 2 s, kept 1 s after finish; short query groups sent after 1 s
    private static AdccAgentCacheProperties properties() {
        AdccAgentCacheProperties properties = new AdccAgentCacheProperties();
        QueryIdCacheProperties queryIdCache = new QueryIdCacheProperties();
        queryIdCache.setMoveToActiveTimeoutSeconds(2);
        queryIdCache.setScheduleMs(60_000);
        properties.setQueryIdCache(queryIdCache);
        Properties caches = new Properties();
        caches.setSize(100);
        caches.setCapacity(100);
        caches.setExpireAfterWriteSeconds(60);
        caches.setExpireAfterFinishSeconds(1);
        properties.setQuerySnapshotCache(caches);
        properties.setTransactionSnapshotCache(caches);
        properties.setActiveQueryIdCache(caches);
        properties.setActiveTransactionCache(caches);
        properties.setTempQueryIdCache(caches);
        properties.setTempTransactionIdCache(caches);
        Properties shortGroups = new Properties();
        shortGroups.setExpireAfterWriteSeconds(1);
        properties.setShortQueryGroupCache(shortGroups);
        return properties;
    }

    private static String describe(Object arg) {
        if (arg instanceof SpillSnapshot snapshot) {
            return snapshot.getSpillsList().stream().map(spill -> " " + Utils.getLabel(spill.getQueryId()))
                    .collect(Collectors.joining());
        }
        if (arg instanceof TransactionStatus txn) {
            return " " + Utils.getLabel(txn) + " " + txn.getStatus();
        }
        if (arg instanceof ShortQueryGroupDto group) {
            return " " + group.getStatistic();
        }
        if (arg instanceof Message message) {
            Descriptor type = message.getDescriptorForType();
            String label = " " + Utils.getLabel((QueryId) message.getField(type.findFieldByName("query_id")));
            return type.findFieldByName("status") == null ? label : label + " " + message.getField(type.findFieldByName("status"));
        }
        return "";
    }

    private static QueryId id(int ssid) {
        return QueryId.newBuilder().setTmid(1).setSsid(ssid).setCcnt(1).build();
    }

    private static TimeStamp at(long sec) {
        return TimeStamp.newBuilder().setSec(sec).build();
    }

    private static Query query(int ssid, long sec) {
        return Query.newBuilder().setQueryId(id(ssid)).setStamp(at(sec)).setSqlId(42).setUsername("bob").build();
    }

    private static QueryStatus status(int ssid, long sec, QueryStatus.Status status) {
        return QueryStatus.newBuilder().setQueryId(id(ssid)).setStamp(at(sec)).setStatus(status).build();
    }

    private static Plan plan(int ssid) {
        return Plan.newBuilder().setQueryId(id(ssid)).addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Seq Scan")).build();
    }

    private static NodeStatus node(int ssid, NodeStatus.Status status) {
        return NodeStatus.newBuilder().setQueryId(id(ssid)).setNodeId(1).setStatus(status).build();
    }

    private static SpillSnapshot spills(int... ssids) {
        SpillSnapshot.Builder snapshot = SpillSnapshot.newBuilder();
        for (int ssid : ssids) {
            snapshot.addSpills(SpillSnapshot.Spill.newBuilder().setQueryId(id(ssid)));
        }
        return snapshot.build();
    }

    private static TransactionStatus txn(long sec) {
        return TransactionStatus.newBuilder().setVxid(TransactionStatus.Vxid.newBuilder().setLxid(5)).setSsid(9)
                .setStamp(at(sec)).setStatus(TransactionStatus.Status.ACTIVE).build();
    }
}
