package io.arenadata.adcc.agent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * A temp folder a context keeps its sockets and store in, and settings that keep the Eureka client
 * off the network.
 */
public final class TestFolders {
    private TestFolders() {
    }

    public static Path create() {
        try {
            return Files.createTempDirectory("adcc-agent");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void register(DynamicPropertyRegistry registry, Path folder) {
        registry.add("adcc-agent.source-executor.socket-folder", folder::toString);
        registry.add("adcc-agent.rocksdb.path", () -> folder.resolve("rocksdb").toString());
        registry.add("server.port", () -> "0");
        registry.add("eureka.client.register-with-eureka", () -> "false");
        registry.add("eureka.client.fetch-registry", () -> "false");
    }
}
