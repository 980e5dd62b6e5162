/*
 * Registers TransactionStatus.class with MessageHandlerTemplate. Its send forwards a status to the
 * AdccClient and then bumps a counter, which getCountAndReset drains. That counter is the one
 * piece of state shared between callers of send and the reader of the count.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import java.util.concurrent.atomic.LongAdder;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Forwards transaction statuses to AdccClient.createOrUpdateTxn and counts those sent.
 */
@Slf4j
@Component
public class TransactionStatusMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    /**
     * LongAdder lets concurrent send calls increment without locking and without losing counts.
     */
    private final LongAdder transactionCount = new LongAdder();

    public TransactionStatusMessageHandler(UlpWorkerProperties ulpWorkerProperties,
                                           ProcessMetricExecutorProperties processMetricExecutorProperties,
                                           CounterService<String> inCounter,
                                           AdccClient client) {
        super(TransactionStatus.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected void send(final Message message) {
        client.createOrUpdateTxn((TransactionStatus) message);
        // The count goes up only after createOrUpdateTxn returns, so a call that throws is not
        // counted.
        transactionCount.increment();
    }

    /**
     * Returns the total since the previous call and restarts the count from zero.
     */
    public long getCountAndReset() {
        return transactionCount.sumThenReset();
    }
}
