package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.SpillAggregateSnapshot;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;
import ADBCC.agent.WaitSnapshot;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.scheduler.AddMetricCountersScheduler;
import io.arenadata.adcc.agent.scheduler.GrpcServerServiceScheduler;
import io.arenadata.adcc.agent.scheduler.InstanceMetadataUpdateScheduler;
import io.arenadata.adcc.agent.scheduler.ProcessMetricScheduler;
import io.arenadata.adcc.agent.scheduler.SendMetricsScheduler;
import io.arenadata.adcc.agent.scheduler.UpdateClusterArchivedScheduler;
import io.arenadata.adcc.agent.ulp.MessageHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The agent's context with the shipped settings, a temp socket folder and store, and an
 * in-process backend in place of the registry.
 */
@SpringBootTest
@Import(TestBackend.Wiring.class)
class AdccAgentApplicationTest {
    static final Path FOLDER = TestFolders.create();

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        TestFolders.register(registry, FOLDER);
    }

    @Autowired
    ApplicationContext context;

    @Test
    void startsJoinedAndOpensTheSockets() {
        assertThat(context.getBean(AdccAgent.class)).isNotNull();
        assertThat(context.getBean(AdccClient.class)).isInstanceOf(GrpcClient.class);
        Collection<MessageHandler> handlers = context.getBeansOfType(MessageHandler.class).values();
        assertThat(handlers).extracting(MessageHandler::getDataType).containsExactlyInAnyOrder(
                TransactionStatus.class, Query.class, Query.QueryStatus.class, Plan.class,
                Plan.Node.NodeStatus.class, Plan.Node.NodeMetric.class, SpillSnapshot.class,
                SpillAggregateSnapshot.class, TransactionResourceGroup.class, WaitSnapshot.class);
        assertThat(context.getBeansOfType(GrpcServerServiceScheduler.class)).hasSize(1);
        assertThat(context.getBeansOfType(SendMetricsScheduler.class)).hasSize(1);
        assertThat(context.getBeansOfType(ProcessMetricScheduler.class)).hasSize(1);
        assertThat(context.getBeansOfType(UpdateClusterArchivedScheduler.class)).hasSize(1);
        assertThat(context.getBeansOfType(InstanceMetadataUpdateScheduler.class)).hasSize(1);
        // only beside the dispatch node
        assertThat(context.getBeansOfType(AddMetricCountersScheduler.class)).isEmpty();
        // the ready event found the backend and started the source executor
        await().atMost(Duration.ofSeconds(10)).until(() ->
                Files.exists(FOLDER.resolve("ulp.sock")) && Files.exists(FOLDER.resolve("node-metric.sock")));
    }
}
