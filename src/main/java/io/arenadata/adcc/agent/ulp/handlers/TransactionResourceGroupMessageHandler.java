/*
 * Registers TransactionResourceGroup.class with MessageHandlerTemplate, along with the shared
 * properties and the inbound counter. It overrides only send, which passes each group to the
 * AdccClient. Unlike the plan and spill handlers, it leaves copyMessage to the template.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.TransactionResourceGroup;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import org.springframework.stereotype.Component;

/**
 * Forwards transaction resource groups to AdccClient.updateResourceGroup.
 */
@Component
public class TransactionResourceGroupMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    public TransactionResourceGroupMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                                                  ProcessMetricExecutorProperties processMetricExecutorProperties,
                                                  CounterService<String> inCounter,
                                                  AdccClient client) {
        super(TransactionResourceGroup.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected void send(final Message message) {
        // Only TransactionResourceGroup messages are expected; another type fails at the cast.
        client.updateResourceGroup((TransactionResourceGroup) message);
    }
}
