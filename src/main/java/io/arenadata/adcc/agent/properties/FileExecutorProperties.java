/*
 * Binds the file executor's settings from adcc-agent.file-executor; an unset loadPeriod stays 0
 * and an unset fileName stays null.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.file-executor")
public class FileExecutorProperties {
    private int loadPeriod;
    private String fileName;
}
