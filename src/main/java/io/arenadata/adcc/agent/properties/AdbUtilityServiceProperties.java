/*
 * Binds the adcc-agent.utility.service prefix to a Spring bean, with Lombok generating accessors
 * for its single enabled flag.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(value = "adcc-agent.utility.service")
public class AdbUtilityServiceProperties {

    private boolean enabled;
}
