package io.arenadata.grpc.components;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Keys of the instance metadata an agent registers.
 */
@Getter
@RequiredArgsConstructor
public enum InstanceMetadataType {
    NAME("name"),
    VERSION("version"),
    GP_ROLE("gpRole");

    private final String value;
}
