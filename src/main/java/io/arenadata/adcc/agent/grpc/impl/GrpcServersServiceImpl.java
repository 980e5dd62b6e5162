/*
 * Keeps per-role lists of gRPC servers in step with the backends reported by AdccServerProvider.
 * updateBackendServers indexes the current servers by target and hands each reported backend to
 * updateBackendServer. That method replaces an entry whose instance id changed, builds new stubs,
 * health-checks them and adds the server to each role it lists. remove drops a tracked server only
 * when a fresh health check fails. getServers hands out the live per-role list.
 */
package io.arenadata.adcc.agent.grpc.impl;

import ADBCC.discovery.DiscoveryModel;

import com.google.protobuf.Empty;
import com.google.protobuf.ProtocolStringList;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.factory.GrpcStubFactory;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.grpc.GrpcClientProperties;
import io.arenadata.grpc.ManagedChannelFactory;
import io.arenadata.grpc.components.AdccServerProvider;
import io.grpc.ManagedChannel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Tracks gRPC servers by role. A server with several roles is the same ServerDto in several lists.
 * The lists are only changed inside synchronized (serversMap). They are copy-on-write, so callers
 * iterate a snapshot while another thread changes them.
 */
@Service
@Slf4j
public class GrpcServersServiceImpl implements GrpcServersService {
    private static final String REMOVE_SERVER_INFO_MESSAGE = "Removed server: {}";
    private final AdccServerProvider adccServerProvider;
    /**
     * Built once with one entry per ServerRole and never structurally changed afterwards, so
     * get(role) returns a list for every enum constant.
     */
    private final Map<ServerRole, List<ServerDto>> serversMap;
    private final GrpcClientProperties properties;
    private final GrpcStubFactory grpcStubFactory;

    public GrpcServersServiceImpl(final GrpcClientProperties properties,
                                  final ManagedChannelFactory managedChannelFactory,
                                  final AdccServerProvider adccServerProvider) {
        serversMap = Arrays.stream(ServerRole.values())
                .collect(Collectors.toMap(Function.identity(), r -> new CopyOnWriteArrayList<>()));
        this.properties = properties;
        this.grpcStubFactory = new GrpcStubFactory(managedChannelFactory);
        this.adccServerProvider = adccServerProvider;
    }

    @Override
    public List<ServerDto> getServers(final ServerRole role) {
        // Returns the live list itself, not a copy, so callers see later additions and removals on
        // their next iteration.
        return serversMap.get(role);
    }

    @Override
    public void remove(final ServerDto serverDto) {
        try {
            // A mutable holder is needed because the flag is set inside the forEach lambda and
            // read after the lock is released.
            final AtomicBoolean deleted = new AtomicBoolean();
            synchronized (serversMap) {
                // A server that is no longer in any list is ignored, so a second call for the same
                // server does not shut its channel again.
                if (serversMap.values().stream()
                        .flatMap(Collection::stream)
                        .anyMatch(serverDto::equals)) {
                    try {
                        // A server that answers within 15 seconds stays registered. The check runs
                        // while holding the lock, so a concurrent update can wait up to that long.
                        serverDto.getBlockStub()
                                .withDeadlineAfter(15, TimeUnit.SECONDS)
                                .healthCheck(Empty.getDefaultInstance());
                    } catch (final Exception e) {
                        // The same ServerDto can sit in several role lists, so every list is
                        // cleared; the flag is set if any list held it.
                        serversMap.values()
                                .forEach(servers -> {
                                    if (servers.remove(serverDto)) {
                                        deleted.set(true);
                                    }
                                });
                    }
                }
            }
            // The channel is shut down and the removal logged only after the lock is released, and
            // only if this call actually removed the server.
            if (deleted.get()) {
                ((ManagedChannel) serverDto.getStub().getChannel()).shutdown();
                log.info(REMOVE_SERVER_INFO_MESSAGE, serverDto);
            }
        } catch (Exception e) {
            log.error("Error while removing server {}", serverDto, e);
        }
    }

    @Override
    public void updateBackendServers() {
        try {
            final Collection<DiscoveryModel.BackendServer> backendServers = adccServerProvider.getComponents();
            synchronized (serversMap) {
                // distinct collapses a server listed under several roles into one entry. Two
                // different ServerDto objects with the same target would make toMap throw, and the
                // whole update would then end in the catch below.
                final Map<String, ServerDto> existServers = serversMap.values().stream()
                        .flatMap(Collection::stream)
                        .distinct()
                        .collect(Collectors.toMap(ServerDto::getTarget, Function.identity()));

                // Servers missing from backendServers are not touched here; only reported targets
                // are added or replaced.
                backendServers.forEach(backendServer -> updateBackendServer(backendServer,
                        existServers.get(backendServer.getTarget())));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void updateBackendServer(final DiscoveryModel.BackendServer backendServer, final ServerDto existServer) {
        // server exist and instance not changed
        if (existServer != null && Objects.equals(existServer.getInstanceId(), backendServer.getId())) {
            return;
        }
        // valueOf throws on a role name that matches no constant. This happens before the try, so
        // the exception leaves forEach, the remaining backends are skipped and
        // updateBackendServers logs it.
        final Set<ServerRole> roles = getRolesFromString(backendServer.getRolesList());
        try {
            // remove if exists
            removeServer(existServer);
            // An empty Optional becomes a plain Exception that the outer catch logs as
            // unavailable. The old entry has already been removed by this point.
            final ServerDto addedServer = grpcStubFactory
                    .getAdccServiceStubs(backendServer.getTarget(),
                            properties.getGrpcTimeout(),
                            properties.getGrpcRetryCount())
                    .map(stubsDto -> new ServerDto(backendServer.getTarget(),
                            stubsDto.getStub(),
                            stubsDto.getBlockingStub(),
                            backendServer.getId()))
                    .orElseThrow(Exception::new);
            // A server joins the role lists only after it answers a health check. Otherwise its
            // channel is shut down.
            try {
                addedServer
                        .getBlockStub()
                        .healthCheck(Empty.getDefaultInstance());
            } catch (final Exception e) {
                ((ManagedChannel) addedServer.getStub().getChannel()).shutdown();
                throw e;
            }
            roles.forEach(role -> {
                // contains relies on ServerDto.equals, so an equal entry already in this role's
                // list is not added a second time.
                if (!serversMap.get(role).contains(addedServer)) {
                    serversMap.get(role).add(addedServer);
                }
            });
            log.info("Added server: {}", addedServer.getTarget());
        } catch (final Exception e) {
            log.warn("Registered server {} isn't available", backendServer.getTarget(), e);
        }
    }

    /**
     * A null argument means the target was not tracked yet. Callers hold the serversMap lock, so
     * the entry leaves every role list before its channel is shut down.
     */
    private void removeServer(final ServerDto serverDto) {
        if (serverDto == null) {
            return;
        }
        serversMap.forEach((serverRole, serverDtos) -> serverDtos.remove(serverDto));
        try {
            log.info(REMOVE_SERVER_INFO_MESSAGE, serverDto);
            ((ManagedChannel) serverDto.getStub().getChannel()).shutdown();
        } catch (Exception e) {
            log.error("Error while removing server {}", serverDto, e);
        }
    }

    /**
     * Surrounding whitespace is trimmed, but the name must otherwise match a constant exactly.
     * Repeated names collapse in the Set, and an empty list gives no roles, so the server joins no
     * list.
     */
    private Set<ServerRole> getRolesFromString(final ProtocolStringList roles) {
        return roles.stream()
                .map(r -> ServerRole.valueOf(r.trim()))
                .collect(Collectors.toSet());
    }
}
