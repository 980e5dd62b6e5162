/*
 * Asks the DiscoveryClient for every service and then every instance of each one. It keeps the
 * instances whose metadata has both roles and grpcPort, and turns each into a BackendServer with
 * the instance id, a host:port target and the listed roles. Each call reads the registry afresh;
 * nothing is cached.
 */
package io.arenadata.grpc.components;

import ADBCC.discovery.DiscoveryModel;

import java.util.Arrays;
import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.stereotype.Component;

/**
 * Backend servers as the registry knows them: every registered instance whose metadata names its
 * roles and its gRPC port.
 */
@Component
@RequiredArgsConstructor
public class AdccServerProvider {
    public static final String GRPC_PORT = "grpcPort";
    public static final String ROLES = "roles";

    private final DiscoveryClient discoveryClient;

    public Collection<DiscoveryModel.BackendServer> getComponents() {
        // An instance that lacks either key, such as one registering only a name and a version, is
        // skipped instead of causing a failure.
        return discoveryClient.getServices().stream()
                .flatMap(service -> discoveryClient.getInstances(service).stream())
                .filter(instance -> instance.getMetadata().containsKey(ROLES)
                        && instance.getMetadata().containsKey(GRPC_PORT))
                .map(this::toBackendServer)
                .toList();
    }

    private DiscoveryModel.BackendServer toBackendServer(ServiceInstance instance) {
        // Roles are split on commas without trimming: "QUERY,SPILL" gives two roles, while "QUERY,
        // SPILL" gives "QUERY" and " SPILL".
        return DiscoveryModel.BackendServer.newBuilder()
                .setId(instance.getInstanceId())
                .setTarget(instance.getHost() + ":" + instance.getMetadata().get(GRPC_PORT))
                .addAllRoles(Arrays.asList(instance.getMetadata().get(ROLES).split(",")))
                .build();
    }
}
