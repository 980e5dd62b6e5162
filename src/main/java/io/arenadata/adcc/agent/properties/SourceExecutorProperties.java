/*
 * Holds the settings Spring Boot binds under the adcc-agent.source-executor prefix: a source name,
 * a socket folder with two socket names, a ULP port and a worker pool size. It also carries two
 * nested property objects, one for file execution and one for socket execution.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.source-executor")
public class SourceExecutorProperties
{

    private String source;
    private String socketFolder;
    private String ulpSocketName;
    private String nodeMetricSocketName;
    private int ulpPort;
    private int workerPoolSize;
    private FileExecutorProperties fileExecutorProperties;
    private SocketExecutorProperties socketExecutorProperties;

    /**
     * The two nested property objects arrive as constructor arguments from the container. The
     * scalar fields are filled afterwards through the setters Lombok generates.
     */
    public SourceExecutorProperties(FileExecutorProperties fileExecutorProperties,
                                    SocketExecutorProperties socketExecutorProperties)
    {
        this.fileExecutorProperties = fileExecutorProperties;
        this.socketExecutorProperties = socketExecutorProperties;
    }
}
