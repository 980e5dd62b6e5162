/*
 * An in-process gRPC server that binds every method of the service descriptor to one generic
 * handler, so tests can see what a client sent and steer the replies. Each call goes through
 * answer. Empty requests are always acknowledged. Any other request increments calls, then fails
 * with UNAVAILABLE while failing is set, or gets an archived reply built from archived, or is
 * queued in received and acknowledged with Empty. Tests read the queue with next or poll it
 * directly, flip the flags between calls, and close the server when done.
 */
package io.arenadata.adcc.agent;

import ADBCC.AdccServiceGrpc;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.discovery.DiscoveryModel;

import com.google.protobuf.Empty;
import com.google.protobuf.Message;

import io.arenadata.grpc.ManagedChannelFactory;
import io.arenadata.grpc.components.AdccServerProvider;
import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * An in-process backend server: answers health checks and isArchived, and keeps every other request
 * it receives. While failing, it answers every call but the health check with UNAVAILABLE.
 */
public class TestBackend implements AutoCloseable {
    /**
     * Doubles as the in-process server name and as the target handed out by asBackendServer, so
     * channels from inProcessChannels reach this server by it.
     */
    public final String name;
    /**
     * Unbounded and in arrival order; the serving thread fills it and tests drain it, so messages
     * taken by next or poll are gone for later reads.
     */
    public final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    /**
     * Volatile because tests set these flags while the serving thread reads them on each call.
     */
    public volatile boolean archived;
    public volatile boolean failing;
    /**
     * Counts every request except Empty, including ones answered UNAVAILABLE and archived queries,
     * so each retry of a failing send adds one.
     */
    public final AtomicInteger calls = new AtomicInteger();
    private final Server server;

    public TestBackend(String name) throws IOException {
        // With directExecutor, answer runs on the thread that delivers the call rather than on a
        // separate server pool.
        this(name, InProcessServerBuilder.forName(name).directExecutor());
    }

    /**
     * A backend served by the given builder, such as one on a loopback port for an agent in a JVM of
     * its own.
     */
    @SuppressWarnings("unchecked")
    public TestBackend(String name, ServerBuilder<?> builder) throws IOException {
        this.name = name;
        // A single definition holds all methods, each cast to Object types so the one answer
        // method can take any request and reply with any message; the unchecked cast is what the
        // annotation covers.
        ServerServiceDefinition.Builder service = ServerServiceDefinition.builder(AdccServiceGrpc.getServiceDescriptor());
        for (MethodDescriptor<?, ?> method : AdccServiceGrpc.getServiceDescriptor().getMethods()) {
            service.addMethod((MethodDescriptor<Object, Object>) method, ServerCalls.asyncUnaryCall(this::answer));
        }
        // start binds immediately, so a name or port already in use fails here with IOException
        // rather than on the first call.
        this.server = builder.addService(service.build()).build().start();
    }

    public int port() {
        // Only meaningful when the builder listens on a socket, such as the loopback port the
        // second constructor mentions.
        return server.getPort();
    }

    public DiscoveryModel.BackendServer asBackendServer(String id, String... roles) {
        // The target is the bare server name, which resolves only through a channel factory that
        // dials in-process servers by name.
        return DiscoveryModel.BackendServer.newBuilder().setId(id).setTarget(name).addAllRoles(List.of(roles)).build();
    }

    /**
     * The next request of the type received within the timeout, or null; requests of other types
     * are passed over.
     */
    public <T extends Message> T next(Class<T> type, long timeoutMs) throws InterruptedException {
        // The deadline is fixed once, and each poll waits only for the time left, so skipped
        // messages do not stretch the total wait. Example: with a 1000 ms timeout and a
        // non-matching message at 300 ms, the next poll waits about 700 ms; once the time left is
        // not positive, poll returns at once.
        long end = System.currentTimeMillis() + timeoutMs;
        for (Message message; (message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        return null;
    }

    private void answer(Object request, StreamObserver<Object> observer) {
        // Empty requests skip the counter and the failing check, so a failing backend still passes
        // health checks and stays in the client's server lists.
        if (request instanceof Empty) {
            observer.onNext(Empty.getDefaultInstance());
        } else {
            calls.incrementAndGet();
            if (failing) {
                // Returning here skips onCompleted, because onError already ends the call.
                observer.onError(Status.UNAVAILABLE.asRuntimeException());
                return;
            }
            if (request instanceof AdccServiceModel.ClusterArchivedRequest) {
                observer.onNext(AdccServiceModel.ClusterArchivedResponse.newBuilder().setArchived(archived).build());
            } else {
                // The request is queued before the reply is sent, so a caller that has waited for
                // the reply finds it already in received.
                received.add((Message) request);
                observer.onNext(Empty.getDefaultInstance());
            }
        }
        // Closes the call for every successful path: Empty, archived and queued requests alike.
        observer.onCompleted();
    }

    @Override
    public void close() {
        // shutdownNow cancels calls in flight instead of waiting, so later calls to this name fail
        // the way a stopped server would.
        server.shutdownNow();
    }

    /**
     * Channels that reach in-process servers by their name.
     */
    public static ManagedChannelFactory inProcessChannels() {
        // The constructor arguments go to the parent; the override ignores timeout and retryCount
        // and dials the target string as an in-process name.
        return new ManagedChannelFactory(Optional.empty(), 1) {
            @Override
            public ManagedChannel create(String target, int timeout, int retryCount) {
                return InProcessChannelBuilder.forName(target).directExecutor().build();
            }
        };
    }

    /**
     * Wires a Spring context to the backend "backend" that serves all roles, in place of the registry.
     */
    @TestConfiguration
    public static class Wiring {
        @Bean(destroyMethod = "close")
        public TestBackend testBackend() throws IOException {
            // The nanoTime suffix gives each context its own in-process name, so two contexts
            // alive at once do not try to register the same server.
            return new TestBackend("backend-" + System.nanoTime());
        }

        @Bean
        @Primary
        public ManagedChannelFactory inProcessChannelFactory() {
            return inProcessChannels();
        }

        @Bean
        @Primary
        public AdccServerProvider testServerProvider(TestBackend backend) {
            // getComponents is overridden to return a fixed list, so every lookup sees only this
            // backend, holding the QUERY, SYSTEM and SPILL roles.
            return new AdccServerProvider(null) {
                @Override
                public Collection<DiscoveryModel.BackendServer> getComponents() {
                    return List.of(backend.asBackendServer("backend-1", "QUERY", "SYSTEM", "SPILL"));
                }
            };
        }
    }
}
