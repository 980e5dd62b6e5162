/*
 * Binds dump settings from the adcc-agent.socket-executor.dump prefix; the socket executor
 * settings receive this bean through constructor injection.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.socket-executor.dump")
public class DumpProperties {
    private int dumpSize;
    private String dumpFormat;
    private boolean dumpAll;
}
