/*
 * Forwards NodeStatus messages to the client's updatePlan. Beyond the base size check, it drops
 * statuses that are locally planned or in the INITIALIZE state. Each copy made for the copy factor
 * differs from the original only in its query id's ccnt, which Utils.getCopyCcnt derives from the
 * original ccnt, the copy factor and the copy index.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.Plan.Node.NodeStatus;
import ADBCC.agent.QueryId;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.service.CounterService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class NodeStatusMessageHandler extends MessageHandlerTemplate {

    private final AdccClient client;

    public NodeStatusMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                                    ProcessMetricExecutorProperties processMetricExecutorProperties,
                                    CounterService<String> inCounter,
                                    AdccClient client) {
        super(NodeStatus.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected boolean validateMessage(final Message protoMsg) {
        // The base size check runs first; the cast below relies on this handler receiving only
        // NodeStatus messages, as its data type declares.
        if (!super.validateMessage(protoMsg)) {
            return false;
        }
        NodeStatus nodeStatus = (NodeStatus) protoMsg;
        if (nodeStatus.getLocallyPlanned() || NodeStatus.Status.INITIALIZE.equals(nodeStatus.getStatus())) {
            log.debug("### Plan.Node.NodeStatus protoMsg was skipped");
            return false;
        }
        return true;
    }

    @Override
    protected Message copyMessage(final int i, final int copyFactor, final Message protoMsg) {
        NodeStatus msg = (NodeStatus) protoMsg;
        return NodeStatus
            .newBuilder(msg)
            .setQueryId(
                QueryId
                    .newBuilder(msg.getQueryId()).setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
            ).build();
    }

    @Override
    protected void send(Message message) {
        // Runs only for messages that passed validateMessage.
        client.updatePlan((NodeStatus) message);
    }
}
