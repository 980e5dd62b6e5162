package io.arenadata.adcc.agent.dto;

import ADBCC.AdccServiceGrpc;

import lombok.Value;

/**
 * A backend server the agent sends to: its target, both stubs over one channel, and the registry
 * instance id it was built for.
 */
@Value
public class ServerDto {
    String target;
    AdccServiceGrpc.AdccServiceStub stub;
    AdccServiceGrpc.AdccServiceBlockingStub blockStub;
    String instanceId;
}
