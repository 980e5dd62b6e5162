// Stand-in for the outside servers the agent talks to: the registry, the backend server and the database side.
package io.arenadata.adcc.stubs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;
import org.springframework.context.annotation.Configuration;

/**
 * Runs the registry and a backend server, or with "send SOCKET FILE" writes the file's messages to
 * an agent's socket the way the database side does.
 */
@SpringBootApplication
public class StubApplication {
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "send".equals(args[0])) {
            if (args.length != 3) {
                System.err.println("Usage: send <socket path> <message file>");
                System.exit(2);
            }
            try {
                StubSender.send(args[1], args[2]);
            } catch (Exception e) {
                System.err.println("Not sent: " + e.getMessage());
                System.exit(1);
            }
            return;
        }
        SpringApplication.run(StubApplication.class, args);
    }

    /**
     * The embedded registry, off with stub.registry.enabled=false when another instance holds it.
     */
    @Configuration
    @EnableEurekaServer
    @ConditionalOnProperty(name = "stub.registry.enabled", matchIfMissing = true)
    static class RegistryConfiguration {
    }
}
