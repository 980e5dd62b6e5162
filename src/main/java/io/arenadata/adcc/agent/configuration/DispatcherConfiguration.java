/*
 * Registers the metric-counter scheduler only when adcc-agent.utility.service.enabled is "true",
 * passing it the transaction-status and query message handlers and the ADCC client taken from the
 * context.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.scheduler.AddMetricCountersScheduler;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.TransactionStatusMessageHandler;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
@ConditionalOnProperty(prefix = "adcc-agent.utility.service", name = "enabled", havingValue = "true")
public class DispatcherConfiguration {
    @Bean
    public AddMetricCountersScheduler getAddMetricCountersScheduler(AdccClient client,
                                                                    TransactionStatusMessageHandler transactionStatusMessageHandler,
                                                                    QueryMessageHandler queryMessageHandler) {
        // The constructor takes the two handlers first and the client last, the reverse of this
        // method's parameter order.
        return new AddMetricCountersScheduler(transactionStatusMessageHandler, queryMessageHandler, client);
    }
}
