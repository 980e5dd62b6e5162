/*
 * Creates an async and a blocking AdccService gRPC stub over one ManagedChannel. The channel is
 * returned with them so the caller can shut it down. Any failure while creating the channel is
 * logged and turned into an empty Optional, so callers must check for empty instead of catching.
 */
package io.arenadata.adcc.agent.factory;

import ADBCC.AdccServiceGrpc;

import io.arenadata.adcc.agent.dto.StubsDto;
import io.arenadata.grpc.ManagedChannelFactory;
import io.grpc.ManagedChannel;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class GrpcStubFactory {
    private final ManagedChannelFactory managedChannelFactory;

    public Optional<StubsDto<AdccServiceGrpc.AdccServiceStub, AdccServiceGrpc.AdccServiceBlockingStub>>
    getAdccServiceStubs(final String target, int timeout, int retryCount) {
        try {
            ManagedChannel channel = managedChannelFactory.create(target, timeout, retryCount);
            // Both stubs share the same channel.
            return Optional.of(new StubsDto<>(
                AdccServiceGrpc.newStub(channel),
                AdccServiceGrpc.newBlockingStub(channel),
                channel));
        } catch (Exception ex) {
            log.error("Error when creating adcc stubs", ex);
            return Optional.empty();
        }
    }
}
