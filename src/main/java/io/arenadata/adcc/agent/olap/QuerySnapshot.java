/*
 * Buffers everything reported for one query as serialized protobuf bytes and later replays it to
 * an AdccClient through apply. The buffers hold the query record, its status updates, the plan,
 * per-node statuses and spills. apply sends them in a fixed order and then empties the buffers, so
 * calls after a flush start a new batch. startSec and endSec come from the stamps of the query and
 * of a finishing status. getQueryInfo uses them with the buffered query and plan to build a
 * summary whose group id is hashed from the sql id and the plan's node ids and types.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Plan;
import ADBCC.agent.Plan.Node.NodeStatus;
import ADBCC.agent.Query;
import ADBCC.agent.Query.QueryStatus;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.SpillSnapshot.Spill;
import ADBCC.agent.TimeStamp;

import com.google.protobuf.InvalidProtocolBufferException;

import io.arenadata.adcc.agent.dto.QueryInfoDto;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.utils.QueryConstants;
import io.arenadata.adcc.common.CommonConfiguration;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("AbbreviationAsWordInName")
public class QuerySnapshot {

    /**
     * Caller-supplied identifier, only read back through getKey.
     */
    private final String key;
    private final List<byte[]> queryStatuses;
    /**
     * Keyed by node id, so a later EXECUTING status for the same node replaces the earlier one.
     */
    private final Map<Integer, byte[]> executingNodeStatuses;
    /**
     * Holds every status other than EXECUTING, one per node id, with the latest one kept.
     */
    private final Map<Integer, byte[]> finishNodeStatuses;
    private byte[] query;
    private byte[] plan;
    private List<byte[]> spills;
    /**
     * Both times are epoch seconds taken from message stamps; endSec stays 0 until a finishing
     * status arrives, and clean does not reset either one.
     */
    private long startSec;
    private long endSec;

    public QuerySnapshot(String key) {
        this.key = key;
        this.queryStatuses = new ArrayList<>();
        this.executingNodeStatuses = new HashMap<>();
        this.finishNodeStatuses = new HashMap<>();
        this.spills = new ArrayList<>();
    }

    public String getKey() {
        return key;
    }

    /**
     * Executing node statuses are sent before finished ones, so a node's final status reaches the
     * client after its executing one. Buffers are cleared only once every call has returned; a
     * parse failure is rethrown unchecked and leaves the buffers as they were.
     */
    public void apply(AdccClient client) {
        try {
            if (query != null) {
                client.createQuery(Query.parseFrom(query));
            }
            for (byte[] queryStatus : queryStatuses) {
                client.updateQuery(QueryStatus.parseFrom(queryStatus));
            }
            if (plan != null) {
                client.createPlan(Plan.parseFrom(plan));
            }
            for (byte[] nodeStatus : executingNodeStatuses.values()) {
                client.updatePlan(NodeStatus.parseFrom(nodeStatus));
            }
            for (byte[] nodeStatus : finishNodeStatuses.values()) {
                client.updatePlan(NodeStatus.parseFrom(nodeStatus));
            }
            // No SpillSnapshot is sent when nothing was buffered; all spills go out together in a
            // single snapshot.
            if (spills != null && !spills.isEmpty()) {
                List<Spill> spillList = new ArrayList<>();
                for (byte[] spill : spills) {
                    spillList.add(Spill.parseFrom(spill));
                }
                // The snapshot stamp is the current time from the configured clock, converted to
                // epoch seconds with the configured offset.
                LocalDateTime datetime = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK);
                client.processSpills(SpillSnapshot.newBuilder()
                    .addAllSpills(spillList)
                    .setStamp(TimeStamp.newBuilder()
                        .setSec(datetime.toEpochSecond(CommonConfiguration.ZONE_OFFSET))
                        .build())
                    .build());
            }

            clean();
        } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e);
        }
    }

    private void clean() {
        this.query = null;
        this.plan = null;
        this.spills.clear();
        this.queryStatuses.clear();
        this.executingNodeStatuses.clear();
        this.finishNodeStatuses.clear();
    }

    public void addQueryStatus(QueryStatus queryStatus) {
        // Any status listed in FINISHED_STATUSES overwrites endSec, so the last finishing status
        // sets the end time.
        if (QueryConstants.FINISHED_STATUSES.contains(queryStatus.getStatus())) {
            this.endSec = queryStatus.getStamp().getSec();
        }
        this.queryStatuses.add(queryStatus.toByteArray());
    }

    public void addNodeStatus(NodeStatus nodeStatus) {
        if (nodeStatus.getStatus().equals(NodeStatus.Status.EXECUTING)) {
            this.executingNodeStatuses.put(nodeStatus.getNodeId(), nodeStatus.toByteArray());
        } else {
            this.finishNodeStatuses.put(nodeStatus.getNodeId(), nodeStatus.toByteArray());
        }
    }

    @SneakyThrows
    public void setPlan(Plan plan) {
        // Keep a non-empty plan rather than replacing it with an empty one
        if (this.plan != null && !Plan.parseFrom(this.plan).getPlanList().isEmpty()
            && plan.getPlanList().isEmpty()) {
            return;
        }
        this.plan = plan.toByteArray();
    }

    public void setSpills(List<Spill> spills) {
        // Appends rather than replaces, so repeated calls add up until apply clears them.
        spills.forEach(s -> this.spills.add(s.toByteArray()));
    }

    public void setQuery(Query query) {
        this.startSec = query.getStamp().getSec();
        this.query = query.toByteArray();
    }

    @SneakyThrows
    public QueryInfoDto getQueryInfo() {
        // Returns null until both query and plan are buffered, and again after apply has cleared
        // them.
        if (query == null || plan == null) {
            return null;
        }
        // For example, startSec 100 and endSec 130 give 30, while endSec 0 gives 0 whatever
        // startSec is.
        int duration = endSec == 0 ? 0 : (int) (endSec - startSec);
        Query parsedQuery = Query.parseFrom(query);
        Plan parsedPlan = Plan.parseFrom(plan);
        final int groupId = getQueryHash(parsedQuery.getSqlId(), parsedPlan);
        return QueryInfoDto.builder()
            .groupId(groupId)
            .sqlId(parsedQuery.getSqlId())
            .submitted(parsedQuery.getStamp())
            .database(parsedQuery.getDatabase())
            .queryText(parsedQuery.getText())
            .compressedQueryText(parsedQuery.getCompressedText())
            .plan(parsedPlan)
            .duration(duration)
            .username(parsedQuery.getUsername())
            .build();
    }

    /**
     * The hash uses seeds 17 and 37 and covers only the sql id and, in plan order, each node's id
     * and type. Two plans with the same node sequence therefore share a group id even if their
     * other fields differ.
     */
    public int getQueryHash(long sqlId, Plan plan) {
        HashCodeBuilder builder = new HashCodeBuilder(17, 37);
        builder.append(sqlId);
        for (Plan.Node node: plan.getPlanList()) {
            builder.append(node.getNodeId());
            builder.append(node.getNodeType());
        }
        return builder.toHashCode();
    }
}
