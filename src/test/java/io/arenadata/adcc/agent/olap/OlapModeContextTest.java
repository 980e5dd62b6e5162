package io.arenadata.adcc.agent.olap;

import static org.assertj.core.api.Assertions.assertThat;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.AdccAgentApplication;
import io.arenadata.adcc.agent.TestBackend;
import io.arenadata.adcc.agent.TestFolders;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The agent's context with hazelcast.yaml on the classpath, without and with OLAP mode.
 */
class OlapModeContextTest {

    @Test
    void noHazelcastWithoutOlapModeAndTheDispatchNodeNamesItsMember() {
        try (ConfigurableApplicationContext context = start(false)) {
            assertThat(context.getBeansOfType(HazelcastInstance.class)).isEmpty();
        }
        // a cluster of its own, away from any agents running here
        System.setProperty("hz.cluster-name", "test-" + UUID.randomUUID());
        try (ConfigurableApplicationContext context = start(true)) {
            assertThat(context.getBean(HazelcastInstance.class).getName()).isEqualTo("DISPATCH");
            assertThat(context.getBean("adccClient")).isInstanceOf(MasterAdccClient.class);
        } finally {
            System.clearProperty("hz.cluster-name");
        }
    }

    private static ConfigurableApplicationContext start(boolean olapMode) {
        List<String> args = new ArrayList<>(List.of("--adcc-agent.olapMode=" + olapMode,
                "--adcc-agent.utility.service.enabled=true"));
        TestFolders.register((name, value) -> args.add("--" + name + "=" + value.get()), TestFolders.create());
        return new SpringApplicationBuilder(AdccAgentApplication.class, TestBackend.Wiring.class).run(args.toArray(String[]::new));
    }
}
