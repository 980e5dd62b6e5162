package io.arenadata.ssl;

import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.server.Ssl;
import org.springframework.util.CollectionUtils;

/**
 * The key and trust stores of the agent, read from the same "server.ssl" keys that configure the
 * agent's own HTTPS port.
 */
@Data
@ConfigurationProperties("server.ssl")
public class SslProperties {
    private String keyStore;
    private String keyStorePassword;
    private String keyStoreType = "PKCS12";
    private String trustStore;
    private String trustStorePassword;
    private String trustStoreType = "PKCS12";
    private String protocol = "TLS";
    private List<String> ciphers;
    private Ssl.ClientAuth clientAuth = Ssl.ClientAuth.NONE;

    public boolean isCiphersDefined() {
        return !CollectionUtils.isEmpty(ciphers);
    }

    /**
     * Boot's NONE, WANT and NEED as netty's NONE, OPTIONAL and REQUIRE.
     */
    public ClientAuth getClientAuth() {
        return switch (clientAuth) {
            case NONE -> ClientAuth.NONE;
            case WANT -> ClientAuth.OPTIONAL;
            case NEED -> ClientAuth.REQUIRE;
        };
    }
}
