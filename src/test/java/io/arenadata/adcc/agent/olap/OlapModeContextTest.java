/*
 * Starts the agent's Spring context with hazelcast.yaml on the classpath and checks that no
 * HazelcastInstance exists when OLAP mode is off. With OLAP mode on, the test launches the agent
 * as a separate java process (the execute node) and a dispatch context in this JVM, and both join
 * one randomly named cluster through the hz.cluster-name system property. It sends a plan and a
 * node status into the execute node's ulp.sock and expects them to be held. It then creates
 * queries and a transaction through the dispatch context's AdccClient, and checks which messages
 * the two in-process TestBackends receive. At the end it checks that ending the query and the
 * transaction removes them from the active state after the 1-second finish expiry.
 */
package io.arenadata.adcc.agent.olap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.TimeStamp;
import ADBCC.agent.TransactionStatus;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.AdccAgentApplication;
import io.arenadata.adcc.agent.TestBackend;
import io.arenadata.adcc.agent.TestFolders;
import io.arenadata.adcc.agent.TestFrames;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The agent with hazelcast.yaml on the classpath, without and with OLAP mode. In OLAP mode a
 * dispatch node (a context here) and an execute node (the agent's main class in a JVM of its own,
 * as the two run beside the database) share the active queries in a cluster of their own.
 */
class OlapModeContextTest {
    /**
     * Prefix of the Spring Cloud simple-discovery properties for the first "backend" instance,
     * which gets uri, instance-id and metadata appended.
     */
    static final String BACKEND = "--spring.cloud.discovery.client.simple.instances.backend[0].";

    @Test
    void noHazelcastWithoutOlapMode() {
        try (ConfigurableApplicationContext context = start("--adcc-agent.olapMode=false")) {
            // Without OLAP mode the context creates no HazelcastInstance bean.
            assertThat(context.getBeansOfType(HazelcastInstance.class)).isEmpty();
        }
    }

    @Test
    void theExecuteNodeHoldsPlanDataUntilTheDispatchNodeActivatesTheQueryAndShortQueriesAreGrouped() throws Exception {
        // A unique cluster name, so only the two nodes of this test find each other.
        String cluster = "test-" + UUID.randomUUID();
        Path executeFolder = TestFolders.create();
        try (TestBackend executeBackend = new TestBackend("execute-backend",
                NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)))) {
            // the agent's own classes and libraries, without the tests' wiring
            String classPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                    .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
            // Runs the java launcher of the JDK running the tests, with this JVM's classpath minus
            // the test classes.
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Dhz.cluster-name=" + cluster, "-cp", classPath, AdccAgentApplication.class.getName()));
            // The execute node gets its folder settings plus a discovery entry pointing at
            // executeBackend, with roles QUERY, SYSTEM and SPILL.
            command.addAll(args(executeFolder, "--adcc-agent.olapMode=true", "--adcc-agent.utility.service.enabled=false",
                    BACKEND + "uri=http://127.0.0.1:" + executeBackend.port(), BACKEND + "instance-id=backend-1",
                    BACKEND + "metadata.grpcPort=" + executeBackend.port(), BACKEND + "metadata.roles=QUERY,SYSTEM,SPILL"));
            // The child's stdout and stderr go to agent.log in its folder.
            Process execute = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(executeFolder.resolve("agent.log").toFile()).start();
            // The dispatch context started below reads the same property, so it joins the execute
            // node's cluster.
            System.setProperty("hz.cluster-name", cluster);
            try {
                // The execute node creates ulp.sock only once it is up; startup can take up to 60
                // s.
                await().atMost(Duration.ofSeconds(60)).until(() -> Files.exists(executeFolder.resolve("ulp.sock")));
                // Both expiries are cut to 1 second so the short-query group is sent, and the
                // finished query and transaction are dropped, within the awaits.
                try (ConfigurableApplicationContext dispatch = start("--adcc-agent.olapMode=true",
                        "--adcc-agent.utility.service.enabled=true",
                        "--adcc-agent.cache.short-query-group-cache.expire-after-write-seconds=1",
                        "--adcc-agent.cache.active-query-id-cache.expire-after-finish-seconds=1")) {
                    // The plan and the EXECUTING status of node 1 belong to query 1-7-1, which
                    // id(7) builds as tmid 1, ssid 7, ccnt 1.
                    TestFrames.send(executeFolder.resolve("ulp.sock"), plan(7),
                            Plan.Node.NodeStatus.newBuilder().setQueryId(id(7)).setNodeId(1)
                                    .setStatus(Plan.Node.NodeStatus.Status.EXECUTING).build());
                    // held while no dispatch node has made 1-7-1 active
                    assertThat(executeBackend.next(AdccServiceModel.Plans.class, 2500)).isNull();

                    AdccClient client = dispatch.getBean("adccClient", AdccClient.class);
                    long now = System.currentTimeMillis() / 1000;
                    // Query 7 is stamped ten seconds back, so it is old enough to be activated,
                    // while queries 8 and 9 start now and end at once.
                    client.createQuery(query(7, now - 10));
                    // The transaction is keyed "7-70" (ssid 7, lxid 70 from txn).
                    client.createOrUpdateTxn(txn(TransactionStatus.Status.ACTIVE, now - 10));
                    for (int ssid : new int[]{8, 9}) {
                        client.createQuery(query(ssid, now));
                        client.createPlan(plan(ssid));
                        client.updateQuery(ended(ssid, now));
                    }

                    // Once the dispatch node activates 1-7-1, the execute node forwards the plan
                    // and node status it was holding.
                    assertThat(received(executeBackend, AdccServiceModel.Plans.class).getData(0).getQueryId()).isEqualTo(id(7));
                    assertThat(received(executeBackend, AdccServiceModel.NodeStatuses.class).getData(0).getQueryId()).isEqualTo(id(7));
                    TestBackend dispatchBackend = dispatch.getBean(TestBackend.class);
                    // Only query 7 is sent individually; the ended short queries 8 and 9 are not.
                    assertThat(received(dispatchBackend, AdccServiceModel.Queries.class).getDataList())
                            .extracting(Query::getQueryId).containsExactly(id(7));
                    // Queries 8 and 9 are folded into one group statistic for user "bob", with a
                    // total count of 2.
                    assertThat(received(dispatchBackend, AdccServiceModel.ShortQueryGroup.class).getStatisticMap())
                            .containsOnlyKeys("bob").extractingByKey("bob")
                            .extracting(AdccServiceModel.ShortQueryGroup.Statistic::getTotalCount).isEqualTo(2);

                    // once they end, the active query and transaction stay for expire-after-finish-seconds
                    ObjectStateManager<?> queries = dispatch.getBean("queryStateManager", ObjectStateManager.class);
                    ObjectStateManager<?> transactions = dispatch.getBean("transactionStateManager", ObjectStateManager.class);
                    // Ending the transaction before it is active would not exercise the finish
                    // expiry, so the test waits for activation first.
                    await().until(() -> transactions.isObjectActive("7-70"));
                    client.updateQuery(ended(7, now));
                    client.createOrUpdateTxn(txn(TransactionStatus.Status.ENDED, now));
                    // Both leave the active state after the 1-second expire-after-finish.
                    await().until(() -> !queries.isObjectActive("1-7-1") && !transactions.isObjectActive("7-70"));
                }
            } finally {
                // Cleared in finally so a later test in this JVM does not join this cluster.
                System.clearProperty("hz.cluster-name");
                execute.destroy();
                // Waits up to 30 s for the child process to exit, so it is gone before the folders
                // and backend are reused or closed.
                execute.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * The first request of the type that the backend has received, once there is one.
     */
    private static <T> T received(TestBackend backend, Class<T> type) {
        // Waits up to 10 s for a message of the type, then returns the first one in arrival order.
        await().atMost(Duration.ofSeconds(10)).until(() -> backend.received.stream().anyMatch(type::isInstance));
        return backend.received.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /**
     * The agent's context in this JVM, wired to an in-process backend.
     */
    private static ConfigurableApplicationContext start(String... settings) {
        // TestBackend.Wiring is added to the agent's own configuration so the context talks to an
        // in-process backend.
        return new SpringApplicationBuilder(AdccAgentApplication.class, TestBackend.Wiring.class)
                .run(args(TestFolders.create(), settings).toArray(String[]::new));
    }

    private static List<String> args(Path folder, String... settings) {
        // Copied into an ArrayList because the folder settings are appended below.
        List<String> args = new ArrayList<>(List.of(settings));
        // Each folder setting that TestFolders registers for the folder becomes a "--name=value"
        // argument, with its value read at that point.
        TestFolders.register((name, value) -> args.add("--" + name + "=" + value.get()), folder);
        return args;
    }

    private static QueryId id(int ssid) {
        return QueryId.newBuilder().setTmid(1).setSsid(ssid).setCcnt(1).build();
    }

    private static TimeStamp at(long sec) {
        return TimeStamp.newBuilder().setSec(sec).build();
    }

    private static Query.QueryStatus ended(int ssid, long sec) {
        return Query.QueryStatus.newBuilder().setQueryId(id(ssid)).setStamp(at(sec)).setStatus(Query.QueryStatus.Status.ENDED).build();
    }

    private static TransactionStatus txn(TransactionStatus.Status status, long sec) {
        return TransactionStatus.newBuilder().setVxid(TransactionStatus.Vxid.newBuilder().setLxid(70)).setSsid(7)
                .setStamp(at(sec)).setStatus(status).build();
    }

    private static Plan plan(int ssid) {
        return Plan.newBuilder().setQueryId(id(ssid)).addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Seq Scan")).build();
    }

    private static Query query(int ssid, long sec) {
        return Query.newBuilder().setQueryId(id(ssid)).setStamp(at(sec)).setSqlId(42).setUsername("bob").build();
    }
}
