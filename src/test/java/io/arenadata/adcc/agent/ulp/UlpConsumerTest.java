/*
 * Exercises UlpConsumer and three message handlers over a real UNIX domain socket in a temporary
 * folder. Frames are written with TestFrames. Every AdccClient call is caught by a dynamic proxy
 * and queued in calls. The handlers also share the inCounter, which counts per message type.
 * startConsumer runs the consumer on its own thread with a direct executor, and stop ends it after
 * each test. One test instead drives AdccAgent, which must open the sockets only after a QUERY
 * server shows up and close them on stop.
 */
package io.arenadata.adcc.agent.ulp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import ADBCC.agent.LockSnapshot;
import ADBCC.agent.Plan.Node.NodeStatus;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import io.arenadata.adcc.agent.AdccAgent;
import io.arenadata.adcc.agent.TestFolders;
import io.arenadata.adcc.agent.TestFrames;
import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.factory.ExecutorFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.DumpProperties;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.SocketExecutorProperties;
import io.arenadata.adcc.agent.properties.SourceExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.ulp.handlers.NodeStatusMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.QueryStatusMessageHandler;
import io.arenadata.adcc.agent.ulp.jni.SocketParam;
import io.arenadata.adcc.agent.ulp.jni.UdsService;
import io.arenadata.adcc.agent.ulp.jni.UlpConsumer;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.grpc.GrpcClientProperties;

import java.lang.reflect.Proxy;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The socket consumer and the handlers, through a real UNIX socket and a client that records its
 * calls.
 */
class UlpConsumerTest {
    final Path folder = TestFolders.create();
    final BlockingQueue<Message> calls = new LinkedBlockingQueue<>();
    /**
     * The proxy answers every AdccClient method by queueing its first argument as a Message, so a
     * test sees the calls in order whatever method was used.
     */
    final AdccClient client = (AdccClient) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AdccClient.class}, (proxy, method, args) -> calls.add((Message) args[0]));
    /**
     * Counts the messages the handlers accept, keyed by simple type name.
     */
    final CounterService<String> inCounter = new CounterService<>();
    final UlpWorkerProperties ulpProperties = new UlpWorkerProperties();
    final ProcessMetricExecutorProperties metricProperties = new ProcessMetricExecutorProperties();
    /**
     * Only these three handlers exist, so any other message type, such as LockSnapshot, has no
     * handler.
     */
    final List<MessageHandler> handlers = List.of(
            new QueryMessageHandler(ulpProperties, metricProperties, inCounter, client),
            new QueryStatusMessageHandler(ulpProperties, metricProperties, inCounter, client),
            new NodeStatusMessageHandler(ulpProperties, metricProperties, inCounter, client));
    final List<Thread> threads = new ArrayList<>();
    UlpConsumer consumer;

    UlpConsumerTest() {
        // A 1 KB limit means the largest accepted message is 1023 bytes, and a 1024-byte message
        // is skipped.
        ulpProperties.setMaxMessageKbSize(1);
    }

    Path startConsumer() {
        AdccAgentProperties agentProperties = new AdccAgentProperties(ulpProperties);
        agentProperties.setClusterName("adb");
        // The direct executor runs each handler on the consumer's thread, so calls arrive in the
        // order their frames were read.
        consumer = new UlpConsumer(new UdsService(new SocketParam(folder.toString(), "ulp.sock")),
                new ClusterArchivedProvider(agentProperties, new GrpcClientProperties(), null),
                MoreExecutors.newDirectExecutorService(), null, handlers, null);
        Thread thread = new Thread(consumer);
        threads.add(thread);
        thread.start();
        Path socket = folder.resolve("ulp.sock");
        // The socket file only exists once the consumer is listening, so writing earlier could
        // fail.
        await().until(() -> Files.exists(socket));
        return socket;
    }

    @AfterEach
    void stop() throws InterruptedException {
        if (consumer != null) {
            // Stops the consumer so its thread can end; the join below waits at most 5 s per
            // thread.
            consumer.stop();
        }
        for (Thread thread : threads) {
            thread.join(5000);
        }
    }

    static Query query(int ccnt) {
        return Query.newBuilder().setQueryId(QueryId.newBuilder().setTmid(1).setSsid(2).setCcnt(ccnt)).build();
    }

    static Query.QueryStatus status(Query.QueryStatus.Status status) {
        return Query.QueryStatus.newBuilder().setQueryId(query(1).getQueryId()).setStatus(status).build();
    }

    List<Message> takeCalls(int count) throws InterruptedException {
        List<Message> taken = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A missing call shows up as null here, which then fails the equality assertion.
            taken.add(calls.poll(5, TimeUnit.SECONDS));
        }
        // A 200 ms quiet period checks that no extra call followed the expected ones.
        assertThat(calls.poll(200, TimeUnit.MILLISECONDS)).isNull();
        return taken;
    }

    @Test
    void messagesReachTheHandlerOfTheirTypeAndTheRestAreSkipped() throws Exception {
        Path socket = startConsumer();
        // 1012 characters of text give exactly 1023 serialized bytes, one below the 1024-byte
        // limit; one more character reaches it.
        Query largest = query(1).toBuilder().setText("x".repeat(1012)).build();
        Query tooLarge = query(1).toBuilder().setText("x".repeat(1013)).build();
        assertThat(largest.getSerializedSize()).isEqualTo(1023);
        assertThat(tooLarge.getSerializedSize()).isEqualTo(1024);

        // Besides tooLarge, the test expects no call for the PLANNING status, the INITIALIZE
        // status, the locally planned status, the status without a node id, or the LockSnapshot.
        TestFrames.send(socket, largest, tooLarge,
                status(Query.QueryStatus.Status.PLANNING), status(Query.QueryStatus.Status.ENDED),
                NodeStatus.newBuilder().setStatus(NodeStatus.Status.INITIALIZE).build(),
                NodeStatus.newBuilder().setStatus(NodeStatus.Status.EXECUTING).setLocallyPlanned(true).build(),
                NodeStatus.newBuilder().setStatus(NodeStatus.Status.EXECUTING).setNodeId(4).build(),
                LockSnapshot.getDefaultInstance());
        try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(socket))) {
            // A packet type equal to the table length is one past the last known type; its empty
            // frame must be skipped without breaking the stream.
            channel.write(TestFrames.frame(UlpUtils.PACKET_TYPE_TO_CLASS.length, new byte[0]));
        }

        assertThat(takeCalls(3)).containsExactly(largest, status(Query.QueryStatus.Status.ENDED),
                NodeStatus.newBuilder().setStatus(NodeStatus.Status.EXECUTING).setNodeId(4).build());
        // Each type counts one, the one forwarded message, so the skipped tooLarge query is not
        // counted.
        assertThat(inCounter.get("Query")).isEqualTo(1);
        assertThat(inCounter.get("QueryStatus")).isEqualTo(1);
        assertThat(inCounter.get("NodeStatus")).isEqualTo(1);
    }

    @Test
    void copiesCarryCcntsOfTheirOwn() throws Exception {
        // With copy factor 2 one query yields three calls: the original ccnt 3 and two copies with
        // the ccnts asserted below.
        metricProperties.setCopyFactor(2);
        TestFrames.send(startConsumer(), query(3));

        assertThat(takeCalls(3)).extracting(call -> ((Query) call).getQueryId().getCcnt()).containsExactly(3, -7, -8);
        assertThat(inCounter.get("Query")).isEqualTo(3);
    }

    @Test
    void framesSplitOrJoinedByTheWriterAreReadWhole() throws Exception {
        Path socket = startConsumer();
        Query first = query(1).toBuilder().setCompressedText(ByteString.copyFromUtf8("abc")).build();
        // Three frames, including one whose body is the empty default Query, are joined in one
        // buffer of up to 200 bytes.
        ByteBuffer joined = ByteBuffer.allocate(200)
                .put(TestFrames.frame(first)).put(TestFrames.frame(query(0))).put(TestFrames.frame(Query.getDefaultInstance()))
                .flip();
        try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(socket))) {
            while (joined.hasRemaining()) {
                // Writes at most 3 bytes at a time with 5 ms pauses, so frame headers and bodies
                // are split across reads.
                channel.write(joined.slice(joined.position(), Math.min(3, joined.remaining())));
                // slice does not move the position, so it is advanced here, capped at the limit
                // for the last short chunk.
                joined.position(Math.min(joined.position() + 3, joined.limit()));
                Thread.sleep(5);
            }
        }

        assertThat(takeCalls(3)).containsExactly(first, query(0), Query.getDefaultInstance());
    }

    @Test
    void agentOpensTheSocketsOnlyOnceAQueryServerIsKnownAndStopClosesThem() throws Exception {
        List<ServerDto> queryServers = new CopyOnWriteArrayList<>();
        AtomicInteger lookups = new AtomicInteger();
        // A stub discovery service: getServers returns the mutable list the test fills, and
        // updateBackendServers counts lookups.
        GrpcServersService servers = new GrpcServersService() {
            @Override
            public List<ServerDto> getServers(ServerRole role) {
                return queryServers;
            }

            @Override
            public void remove(ServerDto serverDto) {
            }

            @Override
            public void updateBackendServers() {
                lookups.incrementAndGet();
            }
        };
        SourceExecutorProperties properties = new SourceExecutorProperties(null, new SocketExecutorProperties(new DumpProperties()));
        properties.setSource("ujni");
        properties.setSocketFolder(folder.toString());
        properties.setUlpSocketName("ulp.sock");
        properties.setNodeMetricSocketName("node-metric.sock");
        // A single worker keeps the setup minimal; the test only checks the two socket files.
        properties.setWorkerPoolSize(1);
        AdccAgent agent = new AdccAgent(new ExecutorFactory(handlers, null), properties, null, servers);

        // onApplicationEvent keeps retrying until a QUERY server is known, so it runs on its own
        // thread to keep the test from blocking.
        Thread ready = new Thread(() -> agent.onApplicationEvent(null));
        threads.add(ready);
        ready.start();
        // two lookups that found no QUERY server, a second apart
        await().until(() -> lookups.get() >= 2);
        assertThat(folder.resolve("ulp.sock")).doesNotExist();
        // Once a server is listed, the next lookup lets the agent open both sockets.
        queryServers.add(new ServerDto("backend:1", null, null, "backend-1"));
        await().until(() -> Files.exists(folder.resolve("ulp.sock")) && Files.exists(folder.resolve("node-metric.sock")));

        ready.join(5000);
        // stop closes both sockets, and their files are removed.
        agent.stop();
        assertThat(folder.resolve("ulp.sock")).doesNotExist();
        assertThat(folder.resolve("node-metric.sock")).doesNotExist();
    }
}
