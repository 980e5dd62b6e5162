/*
 * Starts the whole agent context once for all four tests, so they share FOLDER, the sockets, the
 * TestBackend's queue and archived flag, and the dump counter. The tests cover the beans, the
 * registered metadata, messages written to both sockets reaching the backend, and messages being
 * dropped while the cluster is archived. Because test order is not fixed, each test waits for the
 * sockets itself and clears the backend queue before sending.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.LockSnapshot;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillAggregateSnapshot;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;
import ADBCC.agent.WaitSnapshot;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.netflix.appinfo.ApplicationInfoManager;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.scheduler.AddMetricCountersScheduler;
import io.arenadata.adcc.agent.scheduler.InstanceMetadataUpdateScheduler;
import io.arenadata.adcc.agent.scheduler.UpdateClusterArchivedScheduler;
import io.arenadata.adcc.agent.ulp.MessageHandler;
import io.arenadata.adcc.agent.ulp.UlpUtils;
import io.arenadata.adcc.agent.utils.DumpConfiguration;
import io.arenadata.adcc.common.service.CounterService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The agent's context with the shipped settings, a temp socket folder and store, the dump on, and
 * an in-process backend in place of the registry.
 */
@SpringBootTest
@Import(TestBackend.Wiring.class)
class AdccAgentApplicationTest {
    /**
     * Created during class loading, so the settings can point the context at it before the context
     * starts.
     */
    static final Path FOLDER = TestFolders.create();
    /**
     * One query id shared by every message the tests send, so the backend messages can be matched
     * to it.
     */
    static final QueryId QUERY_ID = QueryId.newBuilder().setTmid(1).setSsid(2).setCcnt(3).build();

    /**
     * Runs before the context is built, so these values override the shipped settings.
     */
    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        TestFolders.register(registry, FOLDER);
        registry.add("adcc-agent.socket-executor.dump-enabled", () -> "true");
        // After two recorded messages DumpRecorder turns dumping off, and the message test checks
        // for exactly two dump lines.
        registry.add("adcc-agent.socket-executor.dump.dump-size", () -> "2");
    }

    @Autowired
    ApplicationContext context;
    @Autowired
    TestBackend backend;

    @Test
    void startsJoinedAndOpensTheSockets() {
        assertThat(context.getBean(AdccClient.class)).isInstanceOf(GrpcClient.class);
        Collection<MessageHandler> handlers = context.getBeansOfType(MessageHandler.class).values();
        // Exactly ten handler beans, one per type; LockSnapshot and ProcessMetricSnapshot have no
        // handler bean.
        assertThat(handlers).extracting(MessageHandler::getDataType).containsExactlyInAnyOrder(
                TransactionStatus.class, Query.class, Query.QueryStatus.class, Plan.class,
                Plan.Node.NodeStatus.class, Plan.Node.NodeMetric.class, SpillSnapshot.class,
                SpillAggregateSnapshot.class, TransactionResourceGroup.class, WaitSnapshot.class);
        // only beside the dispatch node
        assertThat(context.getBeansOfType(AddMetricCountersScheduler.class)).isEmpty();
        // the ready event found the backend and started the source executor
        await().atMost(Duration.ofSeconds(10)).until(() ->
                Files.exists(FOLDER.resolve("ulp.sock")) && Files.exists(FOLDER.resolve("node-metric.sock")));
    }

    @Test
    void registersNameVersionRoleAndLoadRatio() {
        Map<String, String> metadata = context.getBean(ApplicationInfoManager.class).getInfo().getMetadata();
        assertThat(metadata).containsEntry("name", "adcc-agent").containsEntry("gpRole", "EXECUTE").containsKey("version");

        // Calling schedule directly publishes the load ratio now, instead of waiting for the
        // scheduler.
        context.getBean(InstanceMetadataUpdateScheduler.class).schedule();

        assertThat(metadata).containsKey("loadRatio").containsEntry("loadRatioUpdateInterval", "30");
    }

    @Test
    void messagesWrittenToTheSocketsReachTheBackend() throws Exception {
        // Waiting for the second socket ensures both sockets are open, whichever test runs first.
        await().until(() -> Files.exists(FOLDER.resolve("node-metric.sock")));
        // Drops whatever earlier tests or periodic sends left in the queue.
        backend.received.clear();
        // Ten messages are sent on the ulp socket in one call, and eight of them produce the
        // backend messages checked below. LockSnapshot has no handler bean, and
        // SpillAggregateSnapshot is checked through the inbound counter instead.
        TestFrames.send(FOLDER.resolve("ulp.sock"),
                Query.newBuilder().setQueryId(QUERY_ID).setText("select 1").build(),
                Query.QueryStatus.newBuilder().setQueryId(QUERY_ID).setStatus(Query.QueryStatus.Status.ENDED).build(),
                Plan.newBuilder().setQueryId(QUERY_ID).addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Seq Scan")).build(),
                Plan.Node.NodeStatus.newBuilder().setQueryId(QUERY_ID).setStatus(Plan.Node.NodeStatus.Status.EXECUTING).build(),
                SpillSnapshot.newBuilder().addSpills(SpillSnapshot.Spill.newBuilder().setQueryId(QUERY_ID)).build(),
                SpillAggregateSnapshot.getDefaultInstance(),
                TransactionStatus.newBuilder().setSsid(2).setVxid(TransactionStatus.Vxid.newBuilder().setLxid(5)).build(),
                TransactionResourceGroup.getDefaultInstance(),
                WaitSnapshot.newBuilder().setSegId(-1).addWaits(WaitSnapshot.WaitSample.newBuilder().setPid(9).setEvent("Lock")).build(),
                LockSnapshot.getDefaultInstance());
        // NodeMetric goes through the second socket and gives the ninth expected message.
        TestFrames.send(FOLDER.resolve("node-metric.sock"), Plan.Node.NodeMetric.newBuilder().setQueryId(QUERY_ID).build());

        List<Message> received = new ArrayList<>();
        // ProcessMetricSnapshot messages are skipped and do not count toward the nine.
        while (received.size() < 9) {
            Message message = backend.received.poll(5, TimeUnit.SECONDS);
            // poll returns null after 5 seconds with nothing queued, and the failure then lists
            // what had arrived so far.
            assertThat(message).as("received so far: %s", received).isNotNull();
            if (!(message instanceof ProcessMetricSnapshot)) {
                received.add(message);
            }
        }
        // Matched in any order, since handling runs on the worker pool.
        assertThat(received).extracting(Message::getClass).containsExactlyInAnyOrder(
                AdccServiceModel.Queries.class, AdccServiceModel.QueryStatuses.class, AdccServiceModel.Plans.class,
                AdccServiceModel.NodeStatuses.class, AdccServiceModel.NodeMetrics.class, SpillSnapshot.class,
                AdccServiceModel.TransactionStatuses.class, AdccServiceModel.TransactionResourceGroups.class,
                AdccServiceModel.WaitStatusSnapshot.class);
        // Each received type must have a field named cluster; otherwise findFieldByName returns
        // null and getField throws.
        assertThat(received).allSatisfy(message -> assertThat(message.getField(
                message.getDescriptorForType().findFieldByName("cluster"))).isEqualTo("adb".hashCode()));
        assertThat(received).filteredOn(AdccServiceModel.Queries.class::isInstance).singleElement()
                .satisfies(queries -> assertThat(((AdccServiceModel.Queries) queries).getData(0).getText()).isEqualTo("select 1"));
        // Counted under its simple name on arrival, even though it is not among the nine backend
        // messages.
        assertThat(context.getBean("inCounter", CounterService.class).get("SpillAggregateSnapshot")).isEqualTo(1L);

        // the dump holds the first two messages received, in the stand-in sender's format
        assertThat(context.getBean(DumpConfiguration.class).isDumpData()).isFalse();
        // Holds the first two messages that passed the archived check, from whichever test sent
        // first. Messages dropped while archived are never dumped, because consume returns before
        // recording them.
        List<String> dump = Files.readAllLines(FOLDER.resolve("ulp-dump.txt"));
        // Exactly two lines, because dumping switched itself off at a dump size of 2.
        assertThat(dump).hasSize(2);
        for (String line : dump) {
            // Each line reads "Type: text": the type ends at the first colon, and the text starts
            // two characters later, past ": ".
            String type = line.substring(0, line.indexOf(':'));
            // Finds the class by its simple name among the packet types, and orElseThrow fails the
            // test for an unknown name.
            Class<?> messageType = List.of(UlpUtils.PACKET_TYPE_TO_CLASS).stream()
                    .filter(candidate -> candidate.getSimpleName().equals(type)).findFirst().orElseThrow();
            // Parsing the text back checks that the single-line form round-trips to a message of
            // that type.
            assertThat(TextFormat.parse(line.substring(type.length() + 2), (Class<? extends Message>) messageType)).isNotNull();
        }
    }

    @Test
    void messagesAreDroppedWhileTheClusterIsArchived() throws Exception {
        await().until(() -> Files.exists(FOLDER.resolve("ulp.sock")));
        // The archived flag is refreshed only when schedule runs, so calling it directly makes
        // each change take effect at once.
        UpdateClusterArchivedScheduler archivedScheduler = context.getBean(UpdateClusterArchivedScheduler.class);
        backend.archived = true;
        archivedScheduler.schedule();
        backend.received.clear();
        TestFrames.send(FOLDER.resolve("ulp.sock"), Query.newBuilder().setQueryId(QUERY_ID).build());
        // Waits 2.5 seconds for a Queries message that must not arrive.
        assertThat(backend.next(AdccServiceModel.Queries.class, 2500)).isNull();

        // Restoring the flag lets messages through again and leaves the shared context unarchived
        // for the other tests.
        backend.archived = false;
        archivedScheduler.schedule();
        TestFrames.send(FOLDER.resolve("ulp.sock"), Query.newBuilder().setQueryId(QUERY_ID).build());
        // Allows 5 seconds for the worker to handle the message once the flag has cleared.
        assertThat(backend.next(AdccServiceModel.Queries.class, 5000)).isNotNull();
    }
}
