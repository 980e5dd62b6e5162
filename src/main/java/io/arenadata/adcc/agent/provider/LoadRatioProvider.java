/*
 * Each get call resets the measuring window, so the first call covers the time since construction.
 */
package io.arenadata.adcc.agent.provider;

import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.common.service.CounterService;

import org.springframework.stereotype.Component;

/**
 * The agent's load: the messages taken in per second since the previous call, as a share of
 * adcc-agent.defaultRateLimit.
 */
@Component
public class LoadRatioProvider {
    private final CounterService<String> inCounter;
    private final int defaultRateLimit;
    private long lastCount;
    private long lastTimeMs = System.currentTimeMillis();

    public LoadRatioProvider(CounterService<String> inCounter, AdccAgentProperties properties) {
        this.inCounter = inCounter;
        this.defaultRateLimit = properties.getDefaultRateLimit();
    }

    public synchronized double get() {
        long count = inCounter.getTotal();
        long now = System.currentTimeMillis();
        // Elapsed time is floored at 1 ms to avoid dividing by zero; for example, 500 messages
        // over 250 ms give 2000 per second, and with a limit of 1000 the ratio is 2.0.
        double perSecond = (count - lastCount) * 1000.0 / Math.max(now - lastTimeMs, 1);
        lastCount = count;
        lastTimeMs = now;
        return perSecond / defaultRateLimit;
    }
}
