/*
 * Supplies MessageHandlerTemplate with the SpillSnapshot steps. It registers SpillSnapshot.class
 * with the shared properties and the inbound counter. When making copies it rewrites the query id
 * of every spill, and it sends a whole snapshot to the AdccClient in one call.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.service.CounterService;

import org.springframework.stereotype.Component;

/**
 * Forwards spill snapshots to AdccClient.processSpills.
 */
@Component
public class SpillSnapshotMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    public SpillSnapshotMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                                       ProcessMetricExecutorProperties processMetricExecutorProperties,
                                       CounterService<String> inCounter,
                                       AdccClient client) {
        super(SpillSnapshot.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected Message copyMessage(final int i, final int copyFactor, final Message protoMsg) {
        // Every spill of the copy gets the copy's ccnt of its own query.
        SpillSnapshot.Builder copy = ((SpillSnapshot) protoMsg).toBuilder();
        // getSpillsBuilderList edits the nested builders in place, so no spill has to be re-added,
        // and a snapshot with no spills comes out unchanged. Spills of different queries keep
        // distinct copy ccnts: ccnts 1 and 2 with factor 3 and i 1 give -4 and -7.
        copy.getSpillsBuilderList().forEach(spill -> spill.setQueryId(
            QueryId
                .newBuilder(spill.getQueryId()).setCcnt(Utils.getCopyCcnt(spill.getQueryId().getCcnt(), copyFactor, i))));
        return copy.build();
    }

    @Override
    protected void send(final Message message) {
        // The whole snapshot goes in one call, not one call per spill.
        client.processSpills((SpillSnapshot) message);
    }
}
