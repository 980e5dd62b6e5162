/*
 * Forwards Query messages to the client's createQuery and counts each completed send in a
 * LongAdder, which getCountAndReset reads and zeroes. Only the base size check applies. Copies for
 * the copy factor rewrite the query id's ccnt through Utils.getCopyCcnt, as the other handlers do.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.Query;
import ADBCC.agent.QueryId;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.service.CounterService;

import java.util.concurrent.atomic.LongAdder;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class QueryMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    /**
     * A LongAdder keeps increments from concurrent workers cheap. It is incremented only after
     * createQuery returns, so a send that throws is not counted.
     */
    private final LongAdder queryCount = new LongAdder();

    public QueryMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                               ProcessMetricExecutorProperties processMetricExecutorProperties,
                               CounterService<String> inCounter,
                               AdccClient client) {
        super(Query.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected Message copyMessage(final int i, final int copyFactor, final Message protoMsg) {
        Query msg = (Query) protoMsg;
        // All fields are copied from the original, and only the ccnt inside the QueryId is
        // changed.
        return Query.newBuilder(msg)
            .setQueryId(
                QueryId
                    .newBuilder(msg.getQueryId()).setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
            ).build();
    }

    @Override
    protected void send(final Message message) {
        val query = (Query) message;
        // At trace level the full query text is logged together with the query's label.
        log.trace("Query create. IN: {} - {}", Utils.getLabel(query.getQueryId()), query.getText());
        client.createQuery(query);
        queryCount.increment();
    }

    /**
     * Returns the number of queries sent since the previous call and starts a new count from zero.
     */
    public long getCountAndReset(){
        return queryCount.sumThenReset();
    }

}
