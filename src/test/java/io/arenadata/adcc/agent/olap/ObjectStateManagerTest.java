/*
 * Checks how ObjectStateManager moves keys from its temporary state into the shared active map,
 * against one embedded cluster member that every test in the class shares. Each test builds its
 * properties, a CacheFactory and a map with a random name, so no state passes between tests. The
 * test registers listeners for active and ignored snapshots, feeds start and end stamps in seconds
 * through addTemp and updateTemp, and calls propagateActiveObjects. It then checks the listener
 * calls, isObjectActive and the distributed map's keys, waiting where expiry runs in the
 * background.
 */
package io.arenadata.adcc.agent.olap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.hazelcast.config.ClasspathYamlConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties.Properties;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties.QueryIdCacheProperties;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dispatch node's query state rules over an embedded member (the shipped hazelcast.yaml in a
 * cluster of its own).
 */
class ObjectStateManagerTest {
    /**
     * Started once in startMember and shut down in stopMember, so every instance field below that
     * reads it relies on the member already running.
     */
    static HazelcastInstance hz;

    final AdccAgentCacheProperties properties = properties();
    final CacheFactory caches = new CacheFactory(properties);
    /**
     * A fresh map name for each test instance keeps one test's active keys out of another's on the
     * shared member.
     */
    final IMap<String, Long> map = hz.getMap("active-queries-" + UUID.randomUUID());
    /**
     * Epoch seconds, the unit that addTemp and updateTemp take as stamps.
     */
    final long now = System.currentTimeMillis() / 1000;

    @BeforeAll
    static void startMember() {
        // A random cluster name keeps this member from joining any other member that the shipped
        // YAML lets it find.
        hz = Hazelcast.newHazelcastInstance(new ClasspathYamlConfig("hazelcast.yaml").setClusterName("test-" + UUID.randomUUID()));
    }

    @AfterAll
    static void stopMember() {
        hz.shutdown();
    }

    @AfterEach
    void closeCaches() throws Exception {
        // Closed after each test because every instance creates its own CacheFactory.
        caches.close();
    }

    @Test
    void sessionsAsOldAsTheTimeoutActivateYoungerOnesAreIgnoredActiveOnesExpireAfterFinish() {
        ObjectStateManager<QuerySnapshot> manager = new ObjectStateManager<>(properties,
                new DistributedActiveCacheFactory<>(map, caches.getQueryCacheFactory()), QuerySnapshot::new);
        List<String> active = new CopyOnWriteArrayList<>();
        List<String> ignored = new CopyOnWriteArrayList<>();
        manager.addOnObjectActiveListener(snapshot -> active.add(snapshot.getKey()));
        manager.addOnObjectIgnoredListener(snapshot -> ignored.add(snapshot.getKey()));
        // Creates a snapshot for each key before its stamps arrive, so the listeners have a
        // snapshot whose key they can record.
        List.of("a", "b", "c").forEach(manager::getObjectSnapshot);
        manager.addTemp("a", 1, now - 2);
        manager.addTemp("b", 2, now);
        // ended, but only after the timeout
        manager.addTemp("c", 3, now - 2);
        manager.updateTemp("c", 3, now);
        manager.propagateActiveObjects();
        // With a 2-second timeout, "a" (started now - 2) and "c" qualify, while "b" (started now,
        // 0 s old) does not.
        assertThat(active).containsExactly("c", "a");
        assertThat(manager.isObjectActive("b")).isFalse();
        // "b" ends while it is still temporary, so the ignored listener fires for it instead of
        // the active one.
        manager.updateTemp("b", 2, now);
        assertThat(ignored).containsExactly("b");
        // Only the activated keys reach the distributed map.
        await().until(() -> map.keySet().equals(Set.of("a", "c")));

        manager.updateTemp("a", 1, now);
        assertThat(manager.isObjectActive("a")).isTrue();
        // After expire-after-finish-seconds (1 s here), "a" is no longer active and its key leaves
        // the map.
        await().until(() -> !manager.isObjectActive("a") && !map.containsKey("a"));
        assertThat(manager.isObjectActive("c")).isTrue();
    }

    // active after 2 s, kept 1 s after finish
    private static AdccAgentCacheProperties properties() {
        AdccAgentCacheProperties properties = new AdccAgentCacheProperties();
        QueryIdCacheProperties queryIdCache = new QueryIdCacheProperties();
        // Queries become active once they are 2 seconds old, the threshold that the stamps in the
        // test are chosen around.
        queryIdCache.setMoveToActiveTimeoutSeconds(2);
        properties.setQueryIdCache(queryIdCache);
        // One Properties object serves all three caches, so a change to it affects the snapshot,
        // active and temp caches alike.
        Properties caches = new Properties();
        caches.setSize(100);
        caches.setCapacity(100);
        caches.setExpireAfterWriteSeconds(60);
        // Finished entries stay for 1 second, which the await in the test waits out.
        caches.setExpireAfterFinishSeconds(1);
        properties.setQuerySnapshotCache(caches);
        properties.setActiveQueryIdCache(caches);
        properties.setTempQueryIdCache(caches);
        return properties;
    }
}
