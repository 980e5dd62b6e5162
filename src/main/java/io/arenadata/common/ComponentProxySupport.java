/*
 * Routes work to implementations chosen by the storage version a cluster runs. A cluster id is
 * resolved to a version through StorageVersionProvider, and candidates are kept whose supported
 * versions contain it; that per-cluster choice is cached in a concurrent map. Subclasses call the
 * protected run and apply methods, while applyForClusters first groups cluster ids by version so
 * that each group is handled in one call by one candidate.
 */
package io.arenadata.common;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ComponentProxySupport<D extends StorageVersionDependent> {
    private final StorageVersionProvider versionProvider;
    private final Collection<D> candidates;

    /**
     * Filled on the first lookup of each cluster id and never cleared in this class, so a later
     * version change for that cluster is not seen here. An empty list is cached too when the
     * version is unknown.
     */
    private final ConcurrentMap<Integer, Collection<D>> candidatesByCluster = new ConcurrentHashMap<>();

    /**
     * Union of all candidates' versions; duplicates collapse in the set.
     */
    public Set<StorageVersion> getSupportedVersions() {
        return candidates.stream()
                .map(StorageVersionDependent::getSupportedVersions)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Ignores versions and runs the handler on every candidate.
     */
    protected void runForAll(Consumer<D> handler) {
        candidates.forEach(handler);
    }

    /**
     * Does nothing when no candidate matches the cluster's version.
     */
    protected void runForCluster(int clusterId, Consumer<D> handler) {
        choose(clusterId).forEach(handler);
    }

    protected <V> Optional<V> applyForCluster(int clusterId, Function<D, V> handler) {
        return chooseOne(clusterId).map(handler);
    }

    /**
     * Example: ids [1, 2, 3] split into {v1: [1, 3], v2: [2]}; the handler runs once with the v1
     * candidate and [1, 3], once with the v2 candidate and [2], and the results are concatenated.
     * A version with no candidate adds nothing.
     */
    protected <V> Collection<V> applyForClusters(Collection<Integer> clusterIds,
                                                 BiFunction<D, Collection<Integer>, Collection<V>> handler) {
        return versionProvider.splitByVersions(clusterIds).entrySet().stream()
                .flatMap(entry -> chooseOne(entry.getKey())
                        .map(candidate -> handler.apply(candidate, entry.getValue()).stream())
                        .orElse(Stream.empty()))
                .toList();
    }

    private Optional<D> chooseOne(int clusterId) {
        var candidates = choose(clusterId);
        // Several matches only produce a warning; findAny then returns one of them, with no set
        // rule for which.
        if (candidates.size() > 1) {
            log.warn("There are few {} candidates for cluster {}", getClass().getName(), clusterId);
        }
        return candidates.stream().findAny();
    }

    private Collection<D> choose(int clusterId) {
        // An unknown version maps to an empty list, which is cached like any other result.
        return candidatesByCluster.computeIfAbsent(clusterId,
                i -> versionProvider.get(clusterId).map(this::choose).orElseGet(List::of));
    }

    private Optional<D> chooseOne(StorageVersion storageVersion) {
        var candidates = choose(storageVersion);
        if (candidates.size() > 1) {
            log.warn("There are few {} candidates for version {}", getClass().getName(), storageVersion);
        }
        return candidates.stream().findAny();
    }

    /**
     * Not cached, so it filters the full candidate list on every call.
     */
    private Collection<D> choose(StorageVersion storageVersion) {
        return candidates.stream()
                .filter(c -> c.getSupportedVersions().contains(storageVersion))
                .toList();
    }
}
