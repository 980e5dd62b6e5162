/*
 * Binds the adcc-agent.ulp settings: a message size limit in kilobytes, plus the expiry time and
 * capacity of a filtered query cache.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.ulp")
public class UlpWorkerProperties
{
    private int maxMessageKbSize;
    private int filteredQueryCacheExpireTime;
    private int filteredQueryCacheCapacity;
}
