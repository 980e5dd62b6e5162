/*
 * Registers a handler for SpillAggregateSnapshot, so such messages are still parsed, size-checked
 * and counted under their message name. Its send forwards nothing and only writes a debug line.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.SpillAggregateSnapshot;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@Deprecated(forRemoval = true)
public class SpillAggregationSnapshotMessageHandler extends MessageHandlerTemplate {
    public SpillAggregationSnapshotMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                                                  ProcessMetricExecutorProperties processMetricExecutorProperties,
                                                  CounterService<String> inCounter) {
        super(SpillAggregateSnapshot.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
    }

    @Override
    protected void send(Message message) {
        // The message is ignored, and nothing is sent to any client.
        log.debug("SpillAggregateSnapshots are no longer processed");
    }
}
