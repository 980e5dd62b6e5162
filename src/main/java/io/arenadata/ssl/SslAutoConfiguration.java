/*
 * Active only when server.ssl.enabled is "true". In that case it registers an SslObjectsProvider,
 * built from SslProperties and a connect timeout. When Tomcat's Connector class is present, it
 * also adds a customizer that sets a default cipher list on the SSL host configs unless ciphers
 * are configured.
 */
package io.arenadata.ssl;

import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.connector.Connector;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("io.arenadata.ssl")
@ConditionalOnProperty(name = "server.ssl.enabled", havingValue = "true")
@EnableConfigurationProperties(SslProperties.class)
@Slf4j
public class SslAutoConfiguration {
    @Bean
    public SslObjectsProvider sslObjectsProvider(SslProperties properties,
                                                 @Value("${adbm.connect-timeout:60000}") int connectTimeout) {
        return new SslObjectsProvider(properties, connectTimeout);
    }

    @Configuration
    @ConditionalOnClass(Connector.class)
    public static class TomcatSslConfiguration {
        @Bean
        public WebServerFactoryCustomizer<TomcatServletWebServerFactory> sslCustomizer(SslProperties ssl) {
            return (factory) ->
                    factory.addConnectorCustomizers(connector -> {
                        // Ciphers given in the properties take precedence, so the default list is
                        // not applied.
                        if (ssl.isCiphersDefined()) {
                            return;
                        }
                        // The same cipher expression is set on every SSL host config of every
                        // connector the factory creates.
                        Arrays.stream(connector.findSslHostConfigs()).forEach(config ->
                                config.setCiphers("HIGH:!aNULL:!eNULL:!DES:!RC4:!MD5:!kRSA"));
                    });
        }
    }
}
