/*
 * Starts the agent's source executor once the Spring application is ready, but only after at least
 * one QUERY-role gRPC server is known, and stops that executor when the bean is destroyed. The
 * executor is built once in the constructor from the factory, properties and archived-cluster
 * provider, so start and stop act on the same instance.
 */
package io.arenadata.adcc.agent;

import io.arenadata.adcc.agent.factory.ExecutorFactory;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.properties.SourceExecutorProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.service.SourceExecutor;
import io.arenadata.adcc.agent.service.Stoppable;
import io.arenadata.adcc.common.model.role.ServerRole;

import java.util.Objects;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class AdccAgent implements ApplicationListener<ApplicationReadyEvent>, Stoppable {
    private final GrpcServersService grpcServersService;
    private final SourceExecutor sourceExecutor;

    /**
     * Pause in milliseconds between server-list refresh attempts while waiting for a QUERY server.
     */
    private final int initUpdateServersDelay = 1000;

    public AdccAgent(ExecutorFactory executorFactory,
                     SourceExecutorProperties sourceExecutorProperties,
                     ClusterArchivedProvider clusterArchivedProvider,
                     GrpcServersService grpcServersService) {
        this.grpcServersService = grpcServersService;
        this.sourceExecutor = executorFactory.getSourceExecutor(sourceExecutorProperties, clusterArchivedProvider);
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // The check comes before each refresh, so when servers are already known no refresh or
        // sleep happens; otherwise it refreshes, sleeps 1000 ms and checks again, with no limit on
        // attempts.
        while (grpcServersService.getServers(ServerRole.QUERY).isEmpty()) {
            log.info("No [ADCC Registry Service and/or ADCC Backend] servers available. Try again in {} ms", initUpdateServersDelay);
            try {
                grpcServersService.updateBackendServers();
                Thread.sleep(initUpdateServersDelay);

            } catch (InterruptedException e) {
                // An interrupt during the wait ends it with an unchecked exception, so the
                // executor is not started.
                throw new RuntimeException(e);
            }
        }
        log.info("ADCC Registry Service and ADCC Backend server are available now");
        log.info("Start ADCC Agent...");
        sourceExecutor.start();
        log.info("ADCC Agent started.");
    }

    @PreDestroy
    @Override
    public void stop() {
        // Guards against the factory having returned null for the executor.
        if (Objects.nonNull(sourceExecutor)) {
            sourceExecutor.stop();
        }
    }
}
