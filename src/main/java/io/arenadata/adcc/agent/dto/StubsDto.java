/*
 * Immutable holder of two stub objects and one ManagedChannel.
 */
package io.arenadata.adcc.agent.dto;

import io.grpc.ManagedChannel;

import lombok.Value;

@Value
public class StubsDto<S, B> {
    S stub;
    B blockingStub;
    ManagedChannel channel;
}
