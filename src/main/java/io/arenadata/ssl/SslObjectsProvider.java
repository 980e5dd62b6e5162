/*
 * Loads the trust store and key store named in SslProperties at construction and exposes the
 * resulting factories, for example for gRPC client contexts. It also builds on first request an
 * SSL RestTemplate over Apache HttpClient 5 that uses both factories. Store and context errors are
 * rethrown as RuntimeException, so a wrong path, type or password makes construction fail rather
 * than a later call.
 */
package io.arenadata.ssl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lombok.Getter;

import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.client5.http.ssl.TlsSocketStrategy;
import org.apache.hc.core5.util.Timeout;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

public class SslObjectsProvider {
    @Getter
    private final int connectTimeout;
    @Getter
    private final SslProperties properties;
    @Getter
    private final TrustManagerFactory trustManagerFactory;
    @Getter
    private final KeyManagerFactory keyManagerFactory;
    /**
     * A memoizing supplier builds the RestTemplate on its first get and returns that same instance
     * afterwards.
     */
    @Getter
    private final Supplier<RestTemplate> restTemplate;

    public SslObjectsProvider(SslProperties sslProperties, int connectTimeout) {
        // properties must be set first because both factory builders read it.
        this.properties = sslProperties;
        this.trustManagerFactory = createTrustManagerFactory();
        this.keyManagerFactory = createKeyManagerFactory();
        // connectTimeout is assigned after this line, which works only because the memoized
        // supplier does not build the template until getSslRestTemplate is first called.
        this.restTemplate = Suppliers.memoize(this::createSslRestTemplate);
        this.connectTimeout = connectTimeout;
    }

    public ClientAuth getClientAuth() {
        return properties.getClientAuth();
    }

    public RestTemplate getSslRestTemplate() {
        return restTemplate.get();
    }

    private TrustManagerFactory createTrustManagerFactory() {
        try {
            KeyStore ts = KeyStore.getInstance(properties.getTrustStoreType());
            try (FileInputStream fis = new FileInputStream(properties.getTrustStore())) {
                // The trust store file is read with its own password and type, independent of the
                // key store settings.
                ts.load(fis, properties.getTrustStorePassword().toCharArray());
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(ts);
            return factory;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private KeyManagerFactory createKeyManagerFactory() {
        try {
            KeyStore ks = KeyStore.getInstance(properties.getKeyStoreType());
            // The same password array both opens the key store and unlocks its keys in
            // factory.init, so the private keys must share the store password.
            char[] passwordArr = properties.getKeyStorePassword().toCharArray();
            try (FileInputStream fis = new FileInputStream(properties.getKeyStore())) {
                ks.load(fis, passwordArr);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(ks, passwordArr);
            return factory;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private RestTemplate createSslRestTemplate() {
        try {
            // The protocol name comes from the properties; the context joins the key and trust
            // managers loaded at construction with a new SecureRandom.
            SSLContext sslContext = SSLContext.getInstance(properties.getProtocol());
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            // An empty or missing cipher list becomes null, leaving the cipher choice to the
            // builder and SSL context defaults.
            var ciphers = CollectionUtils.isEmpty(properties.getCiphers()) ? null : properties.getCiphers().toArray(new String[0]);
            TlsSocketStrategy tlsSocketStrategy = ClientTlsStrategyBuilder.create()
                    .setCiphers(ciphers)
                    .setSslContext(sslContext)
                    .buildClassic();
            // A pooling connection manager carries the TLS strategy and applies connectTimeout, in
            // milliseconds, as the default connect timeout.
            CloseableHttpClient httpClient = HttpClients.custom()
                    .setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                            .setTlsSocketStrategy(tlsSocketStrategy)
                            .setDefaultConnectionConfig(ConnectionConfig.custom()
                                    .setConnectTimeout(Timeout.ofMilliseconds(connectTimeout))
                                    .build())
                            .build())
                    .build();
            ClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
            return new RestTemplate(requestFactory);
        } catch (Exception e) {
            // Any failure, including an unknown protocol name, surfaces from the supplier's get as
            // an unchecked exception.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
