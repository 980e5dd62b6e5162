/*
 * Binds the socket executor's dump switch under adcc-agent.socket-executor and carries the dump
 * settings bean.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.socket-executor")
public class SocketExecutorProperties {
    private boolean dumpEnabled;
    private DumpProperties dumpProperties;

    /**
     * Spring injects the separately bound dump settings here, so both beans hold one instance.
     */
    public SocketExecutorProperties(DumpProperties dumpProperties) {
        this.dumpProperties = dumpProperties;
    }
}
