package io.arenadata.common;

/**
 * A version of a cluster's storage, for example "6" or "7".
 */
public record StorageVersion(String version) {
}
