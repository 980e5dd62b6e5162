package io.arenadata.common;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/**
 * Tells the storage version of each cluster.
 */
public interface StorageVersionProvider {
    /**
     * Empty when the cluster's version is not known.
     */
    Optional<StorageVersion> get(int clusterId);

    /**
     * The cluster ids grouped by their version; clusters with no known version are left out.
     */
    Map<StorageVersion, Collection<Integer>> splitByVersions(Collection<Integer> clusterIds);
}
