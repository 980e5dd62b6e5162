package io.arenadata.adcc.agent.provider;

import io.arenadata.adcc.common.service.CounterService;

import lombok.Getter;

import org.springframework.stereotype.Component;

/**
 * The counters of messages sent out to the backend and of those that could not be sent.
 */
@Getter
@Component
public class CounterServiceProvider {
    private final CounterService<String> out;
    private final CounterService<String> failed;

    public CounterServiceProvider(CounterService<String> outCounter, CounterService<String> failedCounter) {
        this.out = outCounter;
        this.failed = failedCounter;
    }
}
