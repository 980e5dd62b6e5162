package io.arenadata.common;

import java.util.Set;

/**
 * A component that works with some storage versions only.
 */
public interface StorageVersionDependent {
    Set<StorageVersion> getSupportedVersions();
}
