/*
 * Forwards agent data to servers over gRPC, choosing targets by role through GrpcServersService.
 * Query, plan, node, transaction, resource group and wait messages are only buffered in bounded
 * queues by the interface methods; send() later drains each queue on the injected executor, groups
 * items by server index and makes one batched call per group, except wait snapshots, which go one
 * call each. Process metrics, metric counters, spills and short query groups are sent at once
 * instead. Every call gets an observer that adds to the out counter on a response and, on error,
 * removes that server and resends with one retry fewer. Messages are counted as failed when
 * retries run out or no server is listed.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Empty;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.mapper.ShortQueryGroupMapper;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;
import io.arenadata.adcc.common.util.StringUtil;
import io.grpc.stub.StreamObserver;

import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("grpcClient")
public class GrpcClient implements AdccClient {
    private static final Logger logger = LoggerFactory.getLogger(GrpcClient.class);

    /**
     * Int that StringUtil derives from the configured cluster name; it is stamped into queued
     * batches, spill snapshots, metric counters, short query groups and wait snapshots, while
     * process metrics are sent without it.
     */
    private final int cluster;
    private final GrpcServersService serversService;
    /**
     * Counters keyed by message name: outCounter grows by the number of items acknowledged, and
     * failedCounter by the number given up on.
     */
    private final CounterService<String> outCounter;
    private final CounterService<String> failedCounter;
    /**
     * Incremented on each ENDED query status and on every plan node status; its sibling is
     * incremented for each createQuery call, even when the queue rejects the item.
     */
    private final AtomicLong queryDoneCounter = new AtomicLong();
    private final AtomicLong queryCreateCounter = new AtomicLong();
    private final ShortQueryGroupMapper shortQueryGroupMapper;

    /**
     * Bounded buffers filled by the interface methods and emptied by send(); offer on a full
     * ArrayBlockingQueue returns false, and since that result is ignored, the item is dropped with
     * no counter change.
     */
    private final Queue<Query> queryQueue;
    private final Queue<Query.QueryStatus> queryStatusQueue;
    private final Queue<Plan.Node.NodeMetric> nodeMetricQueue;
    private final Queue<Plan> planQueue;
    private final Queue<Plan.Node.NodeStatus> nodeStatusQueue;
    private final Queue<TransactionResourceGroup> transactionResourceGroupQueue;
    private final Queue<TransactionStatus> transactionStatusQueue;
    private final Queue<AdccServiceModel.WaitStatusSnapshot> waitEventStatusSnapshotQueue;

    private final ExecutorService workers;

    /**
     * Maximum number of attempts per message: each onError path recurses with one less, and at
     * zero the items go straight to failedCounter, so a configured value of 0 means nothing is
     * ever sent.
     */
    private final int retryCount;

    /**
     * The executor qualified as grpcExecutorService runs every queue drain that send() schedules.
     */
    public GrpcClient(final AdccAgentProperties adccAgentProperties,
                      final GrpcProperties grpcProperties,
                      final GrpcServersService grpcServersService,
                      final CounterServiceProvider counterServiceProvider,
                      final ShortQueryGroupMapper shortQueryGroupMapper,
                      @Qualifier("grpcExecutorService") final ExecutorService workers) {

        this.cluster = StringUtil.getHashcodeFromLowerCaseString(adccAgentProperties.getClusterName());
        this.serversService = grpcServersService;
        this.outCounter = counterServiceProvider.getOut();
        this.failedCounter = counterServiceProvider.getFailed();
        this.shortQueryGroupMapper = shortQueryGroupMapper;

        // ArrayBlockingQueue rejects a capacity below 1 with IllegalArgumentException, so every
        // configured limit must be positive or construction fails.
        this.queryQueue = new ArrayBlockingQueue<>(grpcProperties.getQueryQueueLimit());
        this.queryStatusQueue = new ArrayBlockingQueue<>(grpcProperties.getQueryStatusQueueLimit());
        this.nodeMetricQueue = new ArrayBlockingQueue<>(grpcProperties.getNodeMetricQueueLimit());
        this.planQueue = new ArrayBlockingQueue<>(grpcProperties.getPlanQueueLimit());
        this.nodeStatusQueue = new ArrayBlockingQueue<>(grpcProperties.getNodeStatusQueueLimit());
        this.transactionResourceGroupQueue = new ArrayBlockingQueue<>(grpcProperties.getTransactionResourceGroupQueueLimit());
        this.transactionStatusQueue = new ArrayBlockingQueue<>(grpcProperties.getTransactionStatusQueueLimit());
        this.waitEventStatusSnapshotQueue = new ArrayBlockingQueue<>(grpcProperties.getWaitEventQueueLimit());
        this.retryCount = grpcProperties.getRetryCount();

        this.workers = workers;
    }

    /**
     * True while serversService lists at least one server of the given role.
     */
    public boolean isReady(final ServerRole role) {
        return !serversService.getServers(role).isEmpty();
    }

    @Override
    public void createQuery(final Query query) {
        queryCreateCounter.incrementAndGet();
        // Counted before offering, so the create counter also includes queries dropped by a full
        // queue.
        queryQueue.offer(query);
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        // Only ENDED statuses count as done; other statuses are queued without touching the
        // counter.
        if (queryStatus.getStatus() == Query.QueryStatus.Status.ENDED) {
            queryDoneCounter.incrementAndGet();
        }
        queryStatusQueue.offer(queryStatus);
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric) {
        nodeMetricQueue.offer(nodeMetric);
    }

    @Override
    public void createPlan(final Plan plan) {
        planQueue.offer(plan);
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        // Every node status counts toward the done counter, whatever its content.
        queryDoneCounter.incrementAndGet();
        nodeStatusQueue.offer(nodeStatus);
    }

    @Override
    public void updateResourceGroup(final TransactionResourceGroup message) {
        transactionResourceGroupQueue.offer(message);
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        transactionStatusQueue.offer(message);
    }

    @Override
    public void sendMetrics(final ProcessMetricSnapshot processMetric) {
        // Not queued: the call to a single SYSTEM server is issued through sendSystem from the
        // calling thread.
        sendSystem((server, observer) -> server.getStub().createProcessMetric(processMetric, observer),
                EurekaUtils.getMessageName(processMetric), retryCount);
    }

    @Override
    public void processSpills(final SpillSnapshot spillSnapshot) {
        // Protobuf messages are immutable, so the cluster is set on a rebuilt copy, which
        // sendSpill then delivers to every SPILL server.
        SpillSnapshot request = spillSnapshot.toBuilder().setCluster(cluster).build();
        sendSpill((server, observer) -> server.getStub().processSpills(request, observer),
            EurekaUtils.getMessageName(request), retryCount);
    }

    @Override
    public void addMetricCounters(long transactionCount, long queryCount) {
        // The timestamp comes from the shared SYSTEM_CLOCK in whole seconds, taken when this
        // method runs rather than when the counts were gathered.
        AdccServiceModel.MetricCounters request = AdccServiceModel.MetricCounters.newBuilder()
            .setDatetimeSec(Instant.now(CommonConfiguration.SYSTEM_CLOCK).getEpochSecond())
            .setCluster(cluster)
            .setTransactionCount(transactionCount)
            .setQueryCount(queryCount)
            .build();
        sendSystem((server, observer) -> server.getStub().addMetricCounters(request, observer),
                EurekaUtils.getMessageName(request), retryCount);
    }

    @Override
    public void saveShortQueryGroup(final ShortQueryGroupDto input) {
        // The mapper builds the proto with the cluster included; the result is then broadcast to
        // every QUERY server rather than routed to one.
        final AdccServiceModel.ShortQueryGroup shortQueryGroup =
            shortQueryGroupMapper.toShortQueryGroupProto(input, cluster);
        saveShortQueryGroup((server, observer) -> server.getStub().saveShortQueryGroup(shortQueryGroup, observer),
            EurekaUtils.getMessageName(shortQueryGroup), retryCount);
    }

    @Override
    public void processWaits(AdccServiceModel.WaitStatusSnapshot waitStatusSnapshot) {
        AdccServiceModel.WaitStatusSnapshot snapshotWithCluster = waitStatusSnapshot.toBuilder()
            .setCluster(cluster)
            .build();
        // Queued like the per-query data; send() later routes every wait snapshot to server index
        // 0.
        waitEventStatusSnapshotQueue.offer(snapshotWithCluster);
    }

    public void send() {
        // The list is read once, and its size fixes the routing of every queue in this pass; with
        // no QUERY servers, the queues keep their contents until a later call.
        final List<ServerDto> servers = serversService.getServers(ServerRole.QUERY);
        final int serversSize = servers.size();
        if (serversSize > 0) {
            // Query-keyed messages are routed by getServerNumber, so the create, status, node
            // metric, plan and node status messages of one query reach the same server index while
            // the list size stays the same.
            sendQuery(queryQueue, value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver -> server.getStub().createQueries(AdccServiceModel.Queries
                            .newBuilder()
                            .setCluster(cluster)
                            .addAllData(values)
                            .build(), streamObserver));

            sendQuery(queryStatusQueue, value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver -> server.getStub().updateQueries(AdccServiceModel.QueryStatuses
                            .newBuilder()
                            .setCluster(cluster)
                            .addAllData(values)
                            .build(), streamObserver));
            sendQuery(nodeMetricQueue, value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver -> server.getStub().createNodeMetrics(AdccServiceModel.NodeMetrics
                            .newBuilder()
                            .setCluster(cluster)
                            .addAllData(values)
                            .build(), streamObserver));
            sendQuery(planQueue, value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver -> server.getStub().createPlans(AdccServiceModel.Plans
                            .newBuilder()
                            .setCluster(cluster)
                            .addAllData(values)
                            .build(), streamObserver));
            sendQuery(nodeStatusQueue, value -> getServerNumber(serversSize, value.getQueryId()),
                    (server, values) -> streamObserver -> server.getStub().updatePlans(AdccServiceModel.NodeStatuses
                            .newBuilder()
                            .setCluster(cluster)
                            .addAllData(values)
                            .build(), streamObserver));
            // The value is ignored: every resource group goes to index 0, the first listed server.
            sendQuery(transactionResourceGroupQueue, value -> 0,
                    (server, values) -> streamObserver -> server.getStub().updateResourceGroups(AdccServiceModel.TransactionResourceGroups
                            .newBuilder()
                            .setCluster(cluster)
                            .addAllData(values)
                            .build(), streamObserver));
            // Transactions are spread by lxid modulo the server count; with 3 servers, lxid 7 goes
            // to index 1 and lxid 9 to index 0.
            sendQuery(transactionStatusQueue, value -> value.getVxid().getLxid() % serversSize,
                    (server, values) -> streamObserver -> server.getStub().createOrUpdateTxns(AdccServiceModel.TransactionStatuses
                            .newBuilder()
                            .setCluster(cluster)
                            .addAllData(values)
                            .build(), streamObserver));
            // Wait snapshots all go to index 0 and are sent one call per snapshot, all sharing the
            // single observer made for the whole group.
            sendQuery(waitEventStatusSnapshotQueue, value -> 0,
                    (server, values) -> streamObserver -> values.forEach(snapshot ->
                            server.getStub().processWaits(snapshot, streamObserver)));
        }
    }

    private <T> void sendQuery(final Queue<T> queue,
                               final Function<T, Integer> serverFunc,
                               final BiFunction<ServerDto, Collection<T>, Consumer<StreamObserver<Empty>>> stubConsumer) {
        // Checked on the caller's thread, so an empty queue schedules no task.
        if (queue.isEmpty()) {
            return;
        }

        this.workers.execute(() -> {
            // Drains only as many items as the queue holds when the task starts; items offered
            // meanwhile wait for the next send().
            List<T> metrics = IntStream.range(0, queue.size()).mapToObj(i -> queue.poll()).toList();
            send(ServerRole.QUERY, metrics, serverFunc, stubConsumer, retryCount);
        });
    }

    private void sendSystem(final BiConsumer<ServerDto, StreamObserver<Empty>> consumer,
                            final String messageName, int retry) {
        if (retry == 0) {
            failedCounter.inc(messageName);
            return;
        }

        // Picks the SYSTEM server with the lowest target, so all such messages go to that one
        // server until an error removes it, after which the retry moves to the next lowest.
        Optional<ServerDto> optServer = serversService.getServers(ServerRole.SYSTEM).stream()
                .min(Comparator.comparing(ServerDto::getTarget));
        if (optServer.isPresent()) {
            ServerDto server = optServer.get();
            // With enough servers and retryCount 3, if every attempt fails, three attempts are
            // made and the third failure records one failed message.
            Runnable failFunc = () -> {
                serversService.remove(server);
                sendSystem(consumer, messageName, retry - 1);
            };
            consumer.accept(server, getStreamObserver(messageName, 1, failFunc));
        } else {
            logger.debug("There are no servers available to send metrics");
            failedCounter.inc(messageName);
        }
    }

    private void sendSpill(final BiConsumer<ServerDto, StreamObserver<Empty>> consumer,
                           final String messageName, int retry) {
        if (retry == 0) {
            failedCounter.inc(messageName);
            return;
        }

        List<ServerDto> spillServers = serversService.getServers(ServerRole.SPILL);
        if (!spillServers.isEmpty()) {
            // Broadcast: the snapshot goes to every SPILL server, each with its own observer.
            spillServers.forEach(server -> {
                // A failure removes only that server, but the retry calls sendSpill again, which
                // resends to all servers still listed; with three servers and one failing, the
                // other two receive the snapshot a second time.
                Runnable failFunc = () -> {
                    serversService.remove(server);
                    sendSpill(consumer, messageName, retry - 1);
                };
                consumer.accept(server, getStreamObserver(messageName, 1, failFunc));
            });
        } else {
            logger.debug("There are no servers available to send spills");
            failedCounter.inc(messageName);
        }
    }

    private void saveShortQueryGroup(final BiConsumer<ServerDto, StreamObserver<Empty>> consumer,
                               final String messageName, int retry) {
        if (retry == 0) {
            failedCounter.inc(messageName);
            return;
        }

        // Same broadcast and retry pattern as spills, over QUERY servers: a failing server is
        // removed and the group is resent to every remaining one.
        List<ServerDto> servers = serversService.getServers(ServerRole.QUERY);
        if (!servers.isEmpty()) {
            servers.forEach(server -> {
                Runnable failFunc = () -> {
                    serversService.remove(server);
                    saveShortQueryGroup(consumer, messageName, retry - 1);
                };
                consumer.accept(server, getStreamObserver(messageName, 1, failFunc));
            });
        } else {
            logger.debug("There are no servers available to send short query groups");
            failedCounter.inc(messageName);
        }
    }

    private <T> void send(final ServerRole serverRole,
                          final List<T> metrics,
                          final Function<T, Integer> serverFunc,
                          final BiFunction<ServerDto, Collection<T>, Consumer<StreamObserver<Empty>>> consumer,
                          int retry) {
        // Shared by the first pass and by retries, where metrics is the group that failed.
        if (metrics.isEmpty()) {
            return;
        }
        // The first item's type names the counter for the whole list; the list comes from a single
        // queue, so it holds a single message type.
        String messageName = EurekaUtils.getMessageName(metrics.get(0));
        if (retry == 0) {
            failedCounter.add(messageName, metrics.size());
            return;
        }

        // Re-read on each call, so retries see servers removed by earlier failures.
        List<ServerDto> servers = serversService.getServers(serverRole);
        if (servers.isEmpty()) {
            logger.debug("There are no servers available to send metrics");
            failedCounter.add(messageName, metrics.size());
            return;
        }

        // Items are grouped by target index, and each group becomes one call to the server at that
        // index in this list.
        metrics.stream()
                .collect(Collectors.groupingBy(serverFunc, Collectors.toList()))
                .forEach((serverNumber, values) -> {
                    try {
                        ServerDto server = servers.get(serverNumber);
                        if (server == null) {
                            send(serverRole, values, serverFunc, consumer, retry - 1);
                        }
                        // On error only this group is retried, after its server is removed; other
                        // groups are unaffected.
                        Runnable failFunc = () -> {
                            serversService.remove(server);
                            send(serverRole, values, serverFunc, consumer, retry - 1);
                        };
                        consumer.apply(server, values).accept(getStreamObserver(messageName, values.size(), failFunc));
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                        failedCounter.add(messageName, values.size());
                    }
                });
    }

    /**
     * size is the number of messages in the call, so the out counter counts messages rather than
     * calls.
     */
    private StreamObserver<Empty> getStreamObserver(final String messageName, int size, Runnable failFunc) {
        return new StreamObserver<>() {
            @Override
            public void onNext(final Empty value) {
                // Runs for each response the server sends; a unary call that succeeds sends one.
                outCounter.add(messageName, size);
            }

            @Override
            public void onError(final Throwable t) {
                // The retry decision belongs to the caller's failFunc; the observer itself keeps
                // no state.
                failFunc.run();
            }

            // Nothing to do on completion, since success is already counted in onNext.
            @Override
            public void onCompleted() {
            }
        };
    }

    // Stable, non-negative server index derived from the query id
    private int getServerNumber(int size, final QueryId queryId) {
        // The tmid, ssid and ccnt parts are joined into a string whose hashCode is masked with
        // 0x7FFFFFFF to clear the sign bit before the modulo; for example, a hash of -5 becomes
        // 2147483643, which with 4 servers gives index 3.
        return (((queryId.getTmid() + "-" + queryId.getSsid() + "-" + queryId.getCcnt())
                .hashCode()) & 0x7FFFFFFF) % size;
    }
}
