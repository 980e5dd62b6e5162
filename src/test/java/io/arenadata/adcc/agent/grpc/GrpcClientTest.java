/*
 * Backend discovery is driven by a SimpleDiscoveryClient whose instance map the tests edit through
 * register. GrpcServerServiceScheduler.schedule refreshes GrpcServersServiceImpl's per-role server
 * lists from that map, creating channels through an in-process factory that records them in
 * created. GrpcClient sends over those lists on a direct executor, so each send has finished when
 * the call returns and results can be asserted right after. TestBackend servers named host:port
 * answer the calls. Tests stop or fail them and check role membership, target order, batch
 * partitioning, retries, and the out and failed counters.
 */
package io.arenadata.adcc.agent.grpc;

import static org.assertj.core.api.Assertions.assertThat;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import com.google.common.util.concurrent.MoreExecutors;

import io.arenadata.adcc.agent.TestBackend;
import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.grpc.impl.GrpcServersServiceImpl;
import io.arenadata.adcc.agent.mapper.ShortQueryGroupMapper;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.scheduler.AddMetricCountersScheduler;
import io.arenadata.adcc.agent.scheduler.GrpcServerServiceScheduler;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.TransactionStatusMessageHandler;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.grpc.GrpcClientProperties;
import io.arenadata.grpc.ManagedChannelFactory;
import io.arenadata.grpc.components.AdccServerProvider;
import io.grpc.ManagedChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryClient;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;

/**
 * Backend discovery through a DiscoveryClient, and the client's sends to the servers it found.
 */
class GrpcClientTest {
    /**
     * The asserts on the cluster field expect this hash of lower-case "adb" while the agent's
     * cluster name is set to "ADB", so they require the client to hash the lower-cased name.
     */
    static final int CLUSTER = "adb".hashCode();

    final List<TestBackend> backends = new ArrayList<>();
    final Map<String, List<DefaultServiceInstance>> registry = new HashMap<>();
    final List<ManagedChannel> created = new ArrayList<>();
    final GrpcServersServiceImpl servers;
    final GrpcServerServiceScheduler scheduler;
    final CounterService<String> out = new CounterService<>();
    final CounterService<String> failed = new CounterService<>();
    final GrpcClient client;

    GrpcClientTest() {
        SimpleDiscoveryProperties discovery = new SimpleDiscoveryProperties();
        discovery.setInstances(registry);
        GrpcClientProperties channels = new GrpcClientProperties();
        // Passed on to the channel factory, whose in-process version ignores it.
        channels.setGrpcTimeout(1000);
        ManagedChannelFactory inProcess = TestBackend.inProcessChannels();
        // Wraps the in-process factory so every channel the service opens is recorded, which lets
        // a test check that a channel to an unanswering server was shut down.
        servers = new GrpcServersServiceImpl(channels, new ManagedChannelFactory(Optional.empty(), 1) {
            @Override
            public ManagedChannel create(String target, int timeout, int retryCount) throws Exception {
                ManagedChannel channel = inProcess.create(target, timeout, retryCount);
                created.add(channel);
                return channel;
            }
        }, new AdccServerProvider(new SimpleDiscoveryClient(discovery)));
        scheduler = new GrpcServerServiceScheduler(servers);

        AdccAgentProperties agent = new AdccAgentProperties(null);
        agent.setClusterName("ADB");
        GrpcProperties queues = new GrpcProperties();
        // The query and transaction queues hold 100 so all six items of the partition test fit;
        // the other queues are set to 1.
        queues.setQueryQueueLimit(100);
        queues.setQueryStatusQueueLimit(1);
        queues.setNodeMetricQueueLimit(1);
        queues.setPlanQueueLimit(1);
        queues.setNodeStatusQueueLimit(1);
        queues.setTransactionResourceGroupQueueLimit(100);
        queues.setTransactionStatusQueueLimit(100);
        queues.setWaitEventQueueLimit(1);
        // The retry test expects three calls in total for one failing batch with this value.
        queues.setRetryCount(3);
        // The direct executor runs sends on the calling thread, so client.send and sendMetrics
        // complete before they return.
        client = new GrpcClient(agent, queues, servers, new CounterServiceProvider(out, failed),
                new ShortQueryGroupMapper(), MoreExecutors.newDirectExecutorService());
    }

    @AfterEach
    void stopBackends() {
        backends.forEach(TestBackend::close);
    }

    /**
     * Registers an instance at host:port with the given id and roles (none for an agent).
     */
    void register(String host, int port, String id, String roles) {
        // An instance without ROLES metadata is how an agent is registered, and the first test
        // expects it to appear in no role.
        Map<String, String> metadata = new HashMap<>();
        metadata.put(AdccServerProvider.GRPC_PORT, String.valueOf(port));
        if (roles != null) {
            metadata.put(AdccServerProvider.ROLES, roles);
        }
        // Instances are keyed by host as the service id; removeIf drops an earlier registration of
        // the same host, so registering again replaces it, as the instance-id test does.
        registry.computeIfAbsent(host, service -> new ArrayList<>())
                .removeIf(instance -> instance.getHost().equals(host));
        registry.get(host).add(new DefaultServiceInstance(id, host, host, port, false, metadata));
    }

    TestBackend start(String host, int port) throws Exception {
        // Named host:port because the service dials that target and the in-process factory
        // resolves it by name.
        TestBackend backend = new TestBackend(host + ":" + port);
        backends.add(backend);
        return backend;
    }

    List<String> targets(ServerRole role) {
        // Keeps the service's own order, which tests rely on for the smallest-target choice and
        // for the partition number of each server.
        return servers.getServers(role).stream().map(ServerDto::getTarget).toList();
    }

    @Test
    void backendsJoinTheirRolesAndAStoppedOneIsDroppedOnItsNextFailedCall() throws Exception {
        TestBackend system = start("a", 1);
        start("b", 2);
        register("a", 1, "a-1", "QUERY,SYSTEM");
        register("b", 2, "b-1", "SPILL");
        register("agent", 8090, "agent-1", null);

        scheduler.schedule();

        assertThat(targets(ServerRole.QUERY)).containsExactly("a:1");
        assertThat(targets(ServerRole.SYSTEM)).containsExactly("a:1");
        assertThat(targets(ServerRole.SPILL)).containsExactly("b:2");

        // Only the server is stopped; the entry stays until a call to it fails.
        system.close();
        client.sendMetrics(ProcessMetricSnapshot.getDefaultInstance());

        // One failed SYSTEM send removes a:1 from QUERY as well, so a dropped server leaves every
        // role, and the failure is counted under the message's simple class name.
        assertThat(targets(ServerRole.SYSTEM)).isEmpty();
        assertThat(targets(ServerRole.QUERY)).isEmpty();
        assertThat(failed.get("ProcessMetricSnapshot")).isEqualTo(1);
    }

    @Test
    void metricsAndCountersGoToTheSystemServerWithTheSmallestTarget() throws Exception {
        // a:1 is registered after b:2 yet is expected to get everything, because it has the
        // smaller target.
        TestBackend b = start("b", 2);
        TestBackend a = start("a", 1);
        register("b", 2, "b-1", "SYSTEM");
        register("a", 1, "a-1", "SYSTEM");
        scheduler.schedule();
        UlpWorkerProperties ulp = new UlpWorkerProperties();
        ulp.setMaxMessageKbSize(1);
        QueryMessageHandler queries = new QueryMessageHandler(ulp, new ProcessMetricExecutorProperties(), new CounterService<>(), client);
        TransactionStatusMessageHandler transactions =
                new TransactionStatusMessageHandler(ulp, new ProcessMetricExecutorProperties(), new CounterService<>(), client);
        AddMetricCountersScheduler counters = new AddMetricCountersScheduler(transactions, queries, client);

        // The snapshot is queued first; the two counters runs follow. The first run carries 2
        // queries and 1 transaction, and the second carries zeros because the counts are reset
        // after each send.
        client.sendMetrics(ProcessMetricSnapshot.newBuilder().setHostName("host-1").build());
        queries.handle(Query.getDefaultInstance());
        queries.handle(Query.getDefaultInstance());
        transactions.handle(TransactionStatus.getDefaultInstance());
        counters.schedule();
        counters.schedule();

        // next takes the snapshot, and since it arrived first nothing is skipped, so the two
        // counter messages are still queued for poll.
        assertThat(a.next(ProcessMetricSnapshot.class, 1000).getHostName()).isEqualTo("host-1");
        AdccServiceModel.MetricCounters taken = (AdccServiceModel.MetricCounters) a.received.poll();
        assertThat(taken.getCluster()).isEqualTo(CLUSTER);
        assertThat(taken.getQueryCount()).isEqualTo(2);
        assertThat(taken.getTransactionCount()).isEqualTo(1);
        AdccServiceModel.MetricCounters next = (AdccServiceModel.MetricCounters) a.received.poll();
        assertThat(next.getQueryCount() + next.getTransactionCount()).isZero();
        assertThat(b.received).isEmpty();
    }

    @Test
    void serverJoinsOnlyOnceItAnswersAHealthCheck() throws Exception {
        register("a", 1, "a-1", "QUERY");
        scheduler.schedule();
        assertThat(targets(ServerRole.QUERY)).isEmpty();
        // The failed health check leaves exactly one channel, and it is shut down rather than
        // kept.
        assertThat(created).hasSize(1).allMatch(ManagedChannel::isShutdown);

        // Starting a server under the same name is enough: the next schedule health-checks it
        // again and adds it.
        start("a", 1);
        scheduler.schedule();
        assertThat(targets(ServerRole.QUERY)).containsExactly("a:1");
    }

    @Test
    void changedInstanceIdRebuildsTheServerAndUnknownRoleIsRejected() throws Exception {
        start("a", 1);
        register("a", 1, "a-1", "QUERY");
        scheduler.schedule();
        ServerDto first = servers.getServers(ServerRole.QUERY).get(0);

        // A refresh with an unchanged registration keeps the same entry.
        scheduler.schedule();
        assertThat(servers.getServers(ServerRole.QUERY)).containsExactly(first);

        // A new instance id for the same host replaces the entry and shuts down the old entry's
        // channel.
        register("a", 1, "a-2", "QUERY");
        scheduler.schedule();
        ServerDto second = servers.getServers(ServerRole.QUERY).get(0);
        assertThat(second.getInstanceId()).isEqualTo("a-2");
        assertThat(((ManagedChannel) first.getStub().getChannel()).isShutdown()).isTrue();

        start("b", 2);
        // Listing ARCHIVE leaves b out even of QUERY, which it also lists, so the whole instance
        // is rejected.
        register("b", 2, "b-1", "QUERY,ARCHIVE");
        scheduler.schedule();
        assertThat(targets(ServerRole.QUERY)).containsExactly("a:1");
    }

    @Test
    void aSpillThatFailsOnOneOfTwoServersDropsItAndReachesTheOther() throws Exception {
        TestBackend a = start("a", 1);
        TestBackend b = start("b", 2);
        register("a", 1, "a-1", "SPILL");
        register("b", 2, "b-1", "SPILL");
        scheduler.schedule();
        // b is stopped after it joined, so the spill send to it fails only at call time.
        b.close();

        client.processSpills(SpillSnapshot.getDefaultInstance());

        assertThat(targets(ServerRole.SPILL)).containsExactly("a:1");
        assertThat(a.received).isNotEmpty();
    }

    @Test
    void batchesArePartitionedAcrossQueryServers() throws Exception {
        TestBackend a = start("a", 1);
        TestBackend b = start("b", 2);
        register("a", 1, "a-1", "QUERY");
        register("b", 2, "b-1", "QUERY");
        scheduler.schedule();
        List<String> order = targets(ServerRole.QUERY);

        // Six queries with ssid 0 to 5, six transactions with lxid 0 to 5 and six resource groups
        // are queued, then one send flushes every queue.
        for (int ssid = 0; ssid < 6; ssid++) {
            client.createQuery(Query.newBuilder().setQueryId(QueryId.newBuilder().setTmid(7).setSsid(ssid).setCcnt(1)).build());
            client.createOrUpdateTxn(TransactionStatus.newBuilder()
                    .setVxid(TransactionStatus.Vxid.newBuilder().setLxid(ssid)).setSsid(ssid).build());
            client.updateResourceGroup(TransactionResourceGroup.getDefaultInstance());
        }
        client.send();

        Map<String, TestBackend> byTarget = Map.of(a.name, a, b.name, b);
        for (int server = 0; server < 2; server++) {
            // The server's index in the target order is its partition number, and a server expects
            // only the items whose key mod 2 equals it.
            TestBackend backend = byTarget.get(order.get(server));
            int number = server;
            // Copies what the server has queued so far, so the stream filters can run over it more
            // than once.
            List<Object> batches = new ArrayList<>(backend.received);
            AdccServiceModel.Queries queries = (AdccServiceModel.Queries) batches.stream()
                    .filter(AdccServiceModel.Queries.class::isInstance).findFirst().orElseThrow();
            assertThat(queries.getCluster()).isEqualTo(CLUSTER);
            // Masking with 0x7FFFFFFF clears the sign bit so the remainder is never negative.
            // Example: hash -3 becomes 2147483645, which is odd, so it goes to partition 1.
            assertThat(queries.getDataList()).allMatch(query ->
                    (Utils.getLabel(query.getQueryId()).hashCode() & 0x7FFFFFFF) % 2 == number);
            AdccServiceModel.TransactionStatuses transactions = (AdccServiceModel.TransactionStatuses) batches.stream()
                    .filter(AdccServiceModel.TransactionStatuses.class::isInstance).findFirst().orElseThrow();
            assertThat(transactions.getDataList()).extracting(txn -> txn.getVxid().getLxid() % 2).containsOnly(number);
            // resource groups all go to the first server
            assertThat(batches.stream().filter(AdccServiceModel.TransactionResourceGroups.class::isInstance).count())
                    .isEqualTo(number == 0 ? 1 : 0);
        }
        // out counts items, not batches: six queries across two servers make 6.
        assertThat(out.get("Query")).isEqualTo(6);
    }

    @Test
    void failedBatchIsRetriedUpToTheRetryCountThenCountedAsFailed() throws Exception {
        TestBackend a = start("a", 1);
        register("a", 1, "a-1", "QUERY");
        scheduler.schedule();
        // the server still answers health checks, so it stays and every retry reaches it
        a.failing = true;

        // Both queries go in one batch, so three calls mean three attempts at that one batch, and
        // failed counts both items.
        client.createQuery(Query.getDefaultInstance());
        client.createQuery(Query.getDefaultInstance());
        client.send();

        assertThat(a.calls).hasValue(3);
        assertThat(failed.get("Query")).isEqualTo(2);
        assertThat(out.get("Query")).isZero();
        assertThat(targets(ServerRole.QUERY)).containsExactly("a:1");
    }
}
