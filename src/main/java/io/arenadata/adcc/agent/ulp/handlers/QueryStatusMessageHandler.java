/*
 * Forwards QueryStatus messages to the client's updateQuery. It drops messages that fail the base
 * size check or whose status is one of five skipped values. Copies for the copy factor rewrite
 * only the query id's ccnt through Utils.getCopyCcnt.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import static ADBCC.agent.Query.QueryStatus.Status.BLOCKED;
import static ADBCC.agent.Query.QueryStatus.Status.EXISTING;
import static ADBCC.agent.Query.QueryStatus.Status.FINISHING;
import static ADBCC.agent.Query.QueryStatus.Status.IDLE_TRANSACTION;
import static ADBCC.agent.Query.QueryStatus.Status.PLANNING;

import ADBCC.agent.Query.QueryStatus;
import ADBCC.agent.QueryId;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.service.CounterService;

import java.util.Arrays;
import java.util.Collection;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class QueryStatusMessageHandler extends MessageHandlerTemplate {

    /**
     * Statuses in this list never reach updateQuery. A PLANNING status, for example, makes
     * validateMessage return false, so the in-counter is not incremented and send is not called.
     * Any status not listed passes.
     */
    private static final Collection<QueryStatus.Status> SKIP_STATUS_LIST = Arrays.asList(
        EXISTING,
        PLANNING,
        FINISHING,
        BLOCKED,
        IDLE_TRANSACTION
    );

    private final AdccClient client;

    public QueryStatusMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                                     ProcessMetricExecutorProperties processMetricExecutorProperties,
                                     CounterService<String> inCounter,
                                     AdccClient client) {
        super(QueryStatus.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected boolean validateMessage(final Message protoMsg) {
        // The size check runs before the cast and the status lookup.
        if (!super.validateMessage(protoMsg)) {
            return false;
        }
        QueryStatus queryStatus = (QueryStatus) protoMsg;
        // A list lookup over five entries is a linear scan.
        if (SKIP_STATUS_LIST.contains(queryStatus.getStatus())) {
            log.debug("### Query.QueryStatus protoMsg was skipped");
            return false;
        }
        return true;
    }

    @Override
    protected Message copyMessage(final int i, final int copyFactor, final Message protoMsg) {
        QueryStatus msg = (QueryStatus) protoMsg;
        return QueryStatus
            .newBuilder(msg)
            .setQueryId(
                QueryId
                    .newBuilder(msg.getQueryId()).setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
            ).build();
    }

    @Override
    protected void send(Message message) {
        // Runs only for statuses that passed both checks.
        client.updateQuery((QueryStatus) message);
    }
}
