package io.arenadata.adcc.agent.grpc;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.common.model.role.ServerRole;

import java.util.List;

/**
 * The backend servers known to the agent, by role.
 */
public interface GrpcServersService {
    List<ServerDto> getServers(ServerRole role);

    /**
     * Drops the server unless it still answers a health check.
     */
    void remove(ServerDto serverDto);

    /**
     * Adds the servers that the registry lists and that answer a health check.
     */
    void updateBackendServers();
}
