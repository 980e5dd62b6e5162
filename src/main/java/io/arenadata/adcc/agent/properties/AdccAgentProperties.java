/*
 * Binds the agent's top-level settings under the adcc-agent prefix; Lombok generates the
 * accessors, and unset numbers stay 0.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent")
public class AdccAgentProperties {
    private String clusterName;
    private int executeSendMetricsDelay;
    private int updateActiveQueriesDelay;
    private int updateClusterArchivedDelay;
    private int updateRateLimitDelay;
    private int defaultRateLimit;
    private boolean olapMode;
    private UlpWorkerProperties ulpWorkerProperties;

    /**
     * Spring injects the worker settings bean here, so both beans share one instance.
     */
    public AdccAgentProperties(UlpWorkerProperties ulpWorkerProperties) {
        this.ulpWorkerProperties = ulpWorkerProperties;
    }
}
