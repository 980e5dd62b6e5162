package io.arenadata.adcc.agent;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * io.arenadata.ssl comes in as an auto-configuration (META-INF/spring), so that its conditions hold
 * for its nested configuration too.
 */
@SpringBootApplication(scanBasePackages = {
        "io.arenadata.adcc.agent",
        "io.arenadata.adcc.rocksdb",
        "io.arenadata.grpc"})
public class AdccAgentApplication {
    public static void main(String[] args) {
        SpringApplication.run(AdccAgentApplication.class, args);
    }
}
