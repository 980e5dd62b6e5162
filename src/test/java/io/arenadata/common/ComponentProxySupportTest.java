/*
 * Checks that ComponentProxySupport picks, for each cluster, the component whose supported
 * versions include the cluster's storage version. A fixed VERSIONS map stands behind the
 * StorageVersionProvider, and ReaderProxy makes ComponentProxySupport's single-cluster, grouped
 * and all-component calls visible through the readers' names. The test covers versions with no
 * reader, clusters with no known version, and the union of the supported versions.
 */
package io.arenadata.common;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ComponentProxySupportTest {
    static final StorageVersion V6 = new StorageVersion("6");
    static final StorageVersion V7 = new StorageVersion("7");
    static final StorageVersion V8 = new StorageVersion("8");

    /**
     * Clusters 1 and 4 run version 6, cluster 2 version 7, cluster 3 version 8; cluster 5 is unknown.
     */
    static final Map<Integer, StorageVersion> VERSIONS = Map.of(1, V6, 4, V6, 2, V7, 3, V8);

    /**
     * The record's getSupportedVersions component doubles as the StorageVersionDependent accessor.
     */
    record Reader(String name, Set<StorageVersion> getSupportedVersions) implements StorageVersionDependent {
    }

    static class VersionProvider implements StorageVersionProvider {
        @Override
        public Optional<StorageVersion> get(int clusterId) {
            // An unknown cluster, such as 5, gives an empty Optional.
            return Optional.ofNullable(VERSIONS.get(clusterId));
        }

        @Override
        public Map<StorageVersion, Collection<Integer>> splitByVersions(Collection<Integer> clusterIds) {
            // Drops clusters of unknown version and groups the rest by version, keeping input
            // order inside each group.
            return clusterIds.stream()
                    .filter(VERSIONS::containsKey)
                    .collect(Collectors.groupingBy(VERSIONS::get, Collectors.toCollection(ArrayList::new)));
        }
    }

    /**
     * Routes each call to the reader that supports the cluster's storage version.
     */
    static class ReaderProxy extends ComponentProxySupport<Reader> {
        final List<String> calls = new ArrayList<>();

        ReaderProxy(Collection<Reader> readers) {
            super(new VersionProvider(), readers);
        }

        Optional<String> readerOf(int clusterId) {
            return applyForCluster(clusterId, Reader::name);
        }

        void touch(int clusterId) {
            runForCluster(clusterId, reader -> calls.add(reader.name()));
        }

        void touchAll() {
            runForAll(reader -> calls.add(reader.name()));
        }

        Collection<String> readAll(Collection<Integer> clusterIds) {
            // Called once per version group that has a reader, so version 8's group (cluster 3)
            // produces nothing.
            return applyForClusters(clusterIds, (reader, ids) -> List.of(reader.name() + ids));
        }
    }

    final ReaderProxy proxy = new ReaderProxy(List.of(
            new Reader("six", Set.of(V6)),
            new Reader("seven", Set.of(V7))));

    @Test
    void routesByTheClustersStorageVersion() {
        assertThat(proxy.readerOf(1)).contains("six");
        assertThat(proxy.readerOf(2)).contains("seven");
        // no candidate for version 8, no known version for cluster 5
        assertThat(proxy.readerOf(3)).isEmpty();
        assertThat(proxy.readerOf(5)).isEmpty();

        proxy.touch(2);
        proxy.touch(5);
        assertThat(proxy.calls).containsExactly("seven");

        // Clusters 1 and 4 share version 6 and reach the "six" reader together as one call.
        assertThat(proxy.readAll(List.of(1, 2, 3, 4, 5))).containsExactlyInAnyOrder("six[1, 4]", "seven[2]");

        proxy.calls.clear();
        proxy.touchAll();
        // runForAll visits the readers in the order they were given.
        assertThat(proxy.calls).containsExactly("six", "seven");
        // The proxy reports the union of its readers' versions, so version 8 is absent.
        assertThat(proxy.getSupportedVersions()).containsExactlyInAnyOrder(V6, V7);
    }
}
