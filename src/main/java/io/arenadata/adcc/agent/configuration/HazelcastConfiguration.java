/*
 * Sets up Hazelcast according to adcc-agent.olapMode. In OLAP mode a customizer names the
 * Hazelcast instance after the node's role. Otherwise Spring Boot's Hazelcast auto-configuration
 * is excluded, so it creates no instance.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.enums.GpRole;
import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastAutoConfiguration;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastConfigCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HazelcastConfiguration {

    @Slf4j
    @Configuration
    @ConditionalOnExpression("${adcc-agent.olapMode}")
    static class OlapModeConfiguration {

        @Bean
        public HazelcastConfigCustomizer hazelcastConfigCustomizer(AdbUtilityServiceProperties adbUtilityServiceProperties) {
            return config -> {
                // The name is DISPATCH when the utility service is enabled and EXECUTE otherwise,
                // so the instance name shows which role the node runs.
                config.setInstanceName(adbUtilityServiceProperties.isEnabled() ? GpRole.DISPATCH.name() : GpRole.EXECUTE.name());
                log.info("Hazelcast configuration: {}", config);
            };
        }
    }

    /**
     * Defines no beans; its only effect is excluding Hazelcast auto-configuration when OLAP mode
     * is off.
     */
    @Configuration
    @ConditionalOnExpression("!${adcc-agent.olapMode}")
    @ImportAutoConfiguration(exclude = HazelcastAutoConfiguration.class)
    static class SimpleModeConfiguration {

    }
}
