/*
 * Periodically reads the counters of the transaction status handler and the query message handler
 * and passes both to the client in a single call. The delay comes from transaction-count.interval.
 * Any exception from a run is logged and swallowed, so one failed run does not stop later runs.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.TransactionStatusMessageHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Slf4j
@RequiredArgsConstructor
@EnableScheduling
public class AddMetricCountersScheduler
{
    private static final String NAME = "AddMetricCountersScheduler";

    private final TransactionStatusMessageHandler transactionStatusMessageHandler;
    private final QueryMessageHandler queryMessageHandler;
    private final AdccClient client;

    /**
     * A fixed delay with no time unit is in milliseconds, and it is counted from the end of the
     * previous run, so runs never overlap.
     */
    @Scheduled(fixedDelayString = "${transaction-count.interval}")
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            addMetricCounters();
        } catch (Exception e) {
            log.error("Error running scheduler {}. {}", NAME, e.getMessage(), e);
        }
    }

    private void addMetricCounters() {
        // The transaction count is read before the query count, and both calls finish before the
        // client is invoked. If the client call then fails, the counts taken in this run are not
        // sent.
        client.addMetricCounters(transactionStatusMessageHandler.getCountAndReset(), queryMessageHandler.getCountAndReset());
    }
}
