/*
 * Starts a servlet web context with SslAutoConfiguration and the agent's configuration on a random
 * port, and checks what TLS changes: that gRPC channels from ManagedChannelFactory present the
 * agent's certificate and accept only a backend whose certificate is in trust.p12, the cipher
 * string Tomcat gets, that the HTTPS RestTemplate works, and that a wrong password stops the
 * start. The PKCS12 stores are made once per class by the JDK's keytool. runTls layers the TLS
 * properties over the shared runner. backend starts a loopback Netty gRPC server that answers only
 * healthCheck, and healthCheck opens and closes one channel per call.
 */
package io.arenadata.ssl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import ADBCC.AdccServiceGrpc;

import com.google.protobuf.Empty;

import io.arenadata.adcc.agent.configuration.AgentConfiguration;
import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.grpc.GrpcClientProperties;
import io.arenadata.grpc.ManagedChannelFactory;
import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;

import org.apache.tomcat.util.net.SSLHostConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.test.context.ConfigDataApplicationContextInitializer;
import org.springframework.boot.test.context.assertj.AssertableWebApplicationContext;
import org.springframework.boot.test.context.runner.ContextConsumer;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;
import org.springframework.boot.web.servlet.context.AnnotationConfigServletWebServerApplicationContext;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * The shipped settings with TLS on. Stores made by keytool: agent.p12, trust.p12 (agent's
 * certificate) and stranger.p12.
 */
class SslAutoConfigurationTest {
    private static final char[] SECRET = "secret".toCharArray();
    @TempDir
    static Path dir;

    /**
     * Every run builds a fresh context; server.port=0 lets Tomcat pick a free port, which tests
     * read back through webServer.
     */
    private final WebApplicationContextRunner runner = new WebApplicationContextRunner(AnnotationConfigServletWebServerApplicationContext::new)
            .withInitializer(new ConfigDataApplicationContextInitializer())
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class,
                    ServletWebServerFactoryAutoConfiguration.class, SslAutoConfiguration.class))
            .withUserConfiguration(AgentConfiguration.class, GrpcProperties.class, GrpcClientProperties.class)
            .withPropertyValues("server.port=0");

    @BeforeAll
    static void stores() throws Exception {
        // Order matters: the agent's pair must exist before its certificate is exported, and
        // importing it creates trust.p12 holding only that certificate.
        keypair("agent");
        keytool("-exportcert", "-alias", "agent", "-keystore", "agent.p12", "-file", "agent.crt");
        keytool("-importcert", "-noprompt", "-alias", "agent", "-file", "agent.crt", "-keystore", "trust.p12");
        // Self-signed and never imported, so nothing in trust.p12 vouches for it.
        keypair("stranger");
    }

    @Test
    void channelsUseTlsAndReachOnlyATrustedBackend() throws Exception {
        // The trusted backend serves the agent's own key and trusts trust.p12, so each side
        // accepts the other's certificate.
        runTls(context -> {
            SslObjectsProvider provider = context.getBean(SslObjectsProvider.class);
            ManagedChannelFactory channels = context.getBean(ManagedChannelFactory.class);
            // the backend asks for the agent's certificate too, as server.ssl.client-auth=need says
            Server trusted = backend(GrpcSslContexts.configure(SslContextBuilder.forServer(provider.getKeyManagerFactory()))
                    .trustManager(provider.getTrustManagerFactory()).clientAuth(ClientAuth.REQUIRE).build());
            KeyManagerFactory strangerKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            strangerKeys.init(KeyStore.getInstance(dir.resolve("stranger.p12").toFile(), SECRET), SECRET);
            // Serves the stranger certificate without asking for a client certificate, so the
            // failure comes from the agent rejecting the server.
            Server stranger = backend(GrpcSslContexts.configure(SslContextBuilder.forServer(strangerKeys)).build());
            try {
                assertThat(healthCheck(channels, trusted)).isEqualTo(Empty.getDefaultInstance());
                // The certificate check failure reaches the caller as a gRPC status, with the PKIX
                // message in its cause chain.
                assertThatThrownBy(() -> healthCheck(channels, stranger))
                        .isInstanceOf(StatusRuntimeException.class).hasStackTraceContaining("PKIX path building failed");
            } finally {
                // In finally, so a failed assertion does not leave both servers bound.
                trusted.shutdownNow();
                stranger.shutdownNow();
            }
        });
    }

    @Test
    void httpsPortOffersTheFixedCiphersUnlessCiphersAreSet() {
        // With server.ssl.ciphers unset, the auto-configuration supplies this fixed cipher string.
        runTls(context -> assertThat(sslHostConfig(context).getCiphers()).isEqualTo("HIGH:!aNULL:!eNULL:!DES:!RC4:!MD5:!kRSA"));
        runTls(context -> {
            // as Tomcat writes them in OpenSSL's names
            assertThat(sslHostConfig(context).getCiphers()).isEqualTo("ECDHE-RSA-AES256-GCM-SHA384:AES128-GCM-SHA256");
        }, "server.ssl.ciphers=TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_RSA_WITH_AES_128_GCM_SHA256");
    }

    @Test
    void restTemplateReachesTheHttpsPortWithTheClientCertificate() {
        runTls(context -> {
            RestTemplate template = context.getBean(SslObjectsProvider.class).getSslRestTemplate();
            // Read from the running server, since server.port=0 makes the port unknown in advance.
            int port = webServer(context).getPort();
            // nothing is mapped: a 404 over TLS, with the client certificate
            assertThatThrownBy(() -> template.getForEntity("https://127.0.0.1:" + port + "/", String.class))
                    .isInstanceOf(HttpClientErrorException.NotFound.class);
        });
    }

    @Test
    void aWrongStorePasswordFailsTheStart() {
        // The context never starts; the message comes from loading the trust store with the wrong
        // password.
        runTls(context -> assertThat(context).getFailure().hasStackTraceContaining("keystore password was incorrect"),
                "server.ssl.trust-store-password=wrong");
    }

    @Test
    void channelsStayPlaintextWithoutSsl() throws Exception {
        // A null SslContext makes backend build a plaintext server.
        Server backend = backend(null);
        try {
            runner.run(context -> {
                // Without server.ssl.* properties no SslObjectsProvider bean exists, and the
                // channel still reaches the plaintext backend.
                assertThat(context).doesNotHaveBean(SslObjectsProvider.class);
                assertThat(healthCheck(context.getBean(ManagedChannelFactory.class), backend)).isEqualTo(Empty.getDefaultInstance());
            });
        } finally {
            backend.shutdownNow();
        }
    }

    /**
     * The settings are added after the defaults, so a setting with the same name, such as
     * trust-store-password=wrong, replaces the default value.
     */
    private void runTls(ContextConsumer<AssertableWebApplicationContext> test, String... settings) {
        runner.withPropertyValues("server.ssl.enabled=true", "server.ssl.client-auth=need",
                        "server.ssl.key-store=" + dir.resolve("agent.p12"), "server.ssl.key-store-password=secret",
                        "server.ssl.trust-store=" + dir.resolve("trust.p12"), "server.ssl.trust-store-password=secret")
                .withPropertyValues(settings)
                .run(test);
    }

    private static SSLHostConfig sslHostConfig(AssertableWebApplicationContext context) {
        // Reads the first host config of Tomcat's only connector, where the ciphers set through
        // server.ssl end up.
        return webServer(context).getTomcat().getConnector().findSslHostConfigs()[0];
    }

    private static TomcatWebServer webServer(AssertableWebApplicationContext context) {
        // Unwraps the assertable proxy to reach the real context's web server; the cast holds
        // because the servlet factory auto-configuration starts Tomcat here.
        return (TomcatWebServer) context.getSourceApplicationContext(ServletWebServerApplicationContext.class).getWebServer();
    }

    private static Server backend(SslContext ssl) throws Exception {
        // Port 0 on the loopback address takes a free port, which is read later through getPort;
        // start() binds before returning.
        return NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .sslContext(ssl)
                .addService(new AdccServiceGrpc.AdccServiceImplBase() {
                    @Override
                    public void healthCheck(Empty request, StreamObserver<Empty> observer) {
                        // One Empty, then completion, is a complete unary reply; the other RPCs
                        // keep the base class's UNIMPLEMENTED answer.
                        observer.onNext(Empty.getDefaultInstance());
                        observer.onCompleted();
                    }
                })
                .build().start();
    }

    private static Empty healthCheck(ManagedChannelFactory channels, Server backend) throws Exception {
        // A new channel for each check means every call makes its own TLS handshake against this
        // backend.
        ManagedChannel channel = channels.create("127.0.0.1:" + backend.getPort(), 5000, 1);
        try {
            return AdccServiceGrpc.newBlockingStub(channel).healthCheck(Empty.getDefaultInstance());
        } finally {
            // In finally, so a failed call still closes the channel.
            channel.shutdownNow();
        }
    }

    private static void keypair(String name) throws Exception {
        keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-dname", "CN=" + name,
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", name + ".p12");
    }

    private static void keytool(String... args) throws Exception {
        // Uses the keytool of the JDK running the tests, so no tool needs to be on the PATH.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        command.addAll(List.of("-storepass", "secret"));
        // Runs in the temp directory so relative store and certificate names resolve there; a
        // nonzero exit fails the whole class setup.
        assertThat(new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor()).isZero();
    }
}
