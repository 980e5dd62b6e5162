/*
 * Caches whether the backend reports this agent's cluster as archived. update picks one SYSTEM
 * server and asks it over the blocking stub with the configured gRPC deadline. It stores the
 * answer in a volatile flag that isArchived reads without blocking, so readers on other threads
 * see the latest stored answer.
 */
package io.arenadata.adcc.agent.provider;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.util.StringUtil;
import io.arenadata.grpc.GrpcClientProperties;

import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Whether the backend holds this agent's cluster archived. The answer of the last update stands
 * until the next one.
 */
@Slf4j
@Component
public class ClusterArchivedProvider {
    private final GrpcServersService grpcServersService;
    private final GrpcClientProperties grpcClientProperties;
    private final int cluster;
    private volatile boolean archived;

    public ClusterArchivedProvider(final AdccAgentProperties adccAgentProperties,
                                   final GrpcClientProperties grpcClientProperties,
                                   final GrpcServersService grpcServersService) {
        this.grpcServersService = grpcServersService;
        this.grpcClientProperties = grpcClientProperties;
        this.cluster = StringUtil.getHashcodeFromLowerCaseString(adccAgentProperties.getClusterName());
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Asks the SYSTEM server with the smallest target; without one the answer stays as it was.
     */
    public void update() {
        // Taking the smallest target, so "a:9090" comes before "b:9090", makes every call ask the
        // same server while the server list is unchanged.
        Optional<ServerDto> server = grpcServersService.getServers(ServerRole.SYSTEM).stream()
                .min(Comparator.comparing(ServerDto::getTarget));
        if (server.isEmpty()) {
            log.debug("There are no servers available to check whether the cluster is archived");
            return;
        }
        // A failed or timed-out call throws out of update, leaving the previous answer in place.
        boolean answer = server.get().getBlockStub()
                .withDeadlineAfter(grpcClientProperties.getGrpcTimeout(), TimeUnit.MILLISECONDS)
                .isArchived(AdccServiceModel.ClusterArchivedRequest.newBuilder().setCluster(cluster).build())
                .getArchived();
        // Logs only on a change, so repeated updates with the same answer stay quiet.
        if (answer != archived) {
            log.info("Cluster {} is {}", cluster, answer ? "archived: received messages are dropped" : "not archived");
        }
        archived = answer;
    }
}
