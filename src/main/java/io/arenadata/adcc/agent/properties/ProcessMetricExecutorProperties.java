/*
 * Binds process metric settings under the top-level metric prefix, outside adcc-agent; unset ints
 * stay 0 and hostName stays null.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("metric")
public class ProcessMetricExecutorProperties {
    private int queryIntervalInSeconds;
    private int processCacheExpirationTimeoutInSeconds;
    private String hostName;
    private int copyFactor;
}
