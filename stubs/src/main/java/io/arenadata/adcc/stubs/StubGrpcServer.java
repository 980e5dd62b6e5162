// Stand-in for the backend server's gRPC port: serves StubBackend, in plaintext or over TLS.
package io.arenadata.adcc.stubs;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.ServerCredentials;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class StubGrpcServer {

    /**
     * Started before the instance registers, so that the registry never lists a closed port.
     */
    @Bean(destroyMethod = "shutdownNow")
    public Server grpcServer(StubBackend backend,
                             @Value("${stub.grpc.port}") int port,
                             @Value("${stub.tls.enabled:false}") boolean tls,
                             @Value("${stub.tls.key-store:}") String keyStore,
                             @Value("${stub.tls.key-store-password:}") String keyStorePassword) throws Exception {
        ServerCredentials credentials = tls
                ? TlsServerCredentials.newBuilder().keyManager(keyManagers(keyStore, keyStorePassword).getKeyManagers()).build()
                : InsecureServerCredentials.create();
        Server server = NettyServerBuilder.forPort(port, credentials).addService(backend).build().start();
        log.info("Stand-in backend serves gRPC on port {}{}", server.getPort(), tls ? " over TLS" : "");
        return server;
    }

    private static KeyManagerFactory keyManagers(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password.toCharArray());
        return factory;
    }
}
