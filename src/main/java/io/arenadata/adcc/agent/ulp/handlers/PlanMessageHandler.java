/*
 * Supplies MessageHandlerTemplate with the Plan-specific steps. The constructor registers
 * Plan.class as the handled type, together with the shared properties and the inbound counter.
 * copyMessage derives numbered copies of a plan, and send hands a plan to the AdccClient.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.Plan;
import ADBCC.agent.QueryId;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.service.CounterService;

import org.springframework.stereotype.Component;

/**
 * Forwards plans to AdccClient.createPlan.
 */
@Component
public class PlanMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    public PlanMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                              ProcessMetricExecutorProperties processMetricExecutorProperties,
                              CounterService<String> inCounter,
                              AdccClient client) {
        super(Plan.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected Message copyMessage(final int i, final int copyFactor, final Message protoMsg) {
        // The cast throws ClassCastException for anything that is not a Plan.
        Plan msg = (Plan) protoMsg;
        // Building from the original keeps every node and field, and only the query id's ccnt
        // changes: ccnt 3, copyFactor 2 and i 1 give -(3*2+1) = -7.
        return Plan.newBuilder(msg)
            .setQueryId(
                QueryId
                    .newBuilder(msg.getQueryId()).setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
            ).build();
    }

    @Override
    protected void send(final Message message) {
        // Only Plan messages are expected here; any other type fails at the cast.
        client.createPlan((Plan) message);
    }
}
