package io.arenadata.adcc.agent.ulp.jni;

import io.arenadata.adcc.agent.ulp.UlpMessage;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * The UNIX domain socket at folder/name that the database's processes connect to. Each writes
 * framed messages: the packet type and the length of the message, both 4-byte little-endian ints,
 * then the message bytes. All connections are read on the caller's thread.
 */
@Slf4j
public class UdsService {
    private static final int HEADER_SIZE = 8;

    @Getter
    private final Path path;
    private Selector selector;
    private ServerSocketChannel serverChannel;

    public UdsService(SocketParam socketParam) {
        this.path = Path.of(socketParam.getFolder(), socketParam.getName());
    }

    /**
     * Creates the socket file, replacing one left by an earlier run.
     */
    public void open() throws IOException {
        Files.createDirectories(path.getParent());
        Files.deleteIfExists(path);
        selector = Selector.open();
        serverChannel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        serverChannel.bind(UnixDomainSocketAddress.of(path));
        serverChannel.configureBlocking(false);
        serverChannel.register(selector, SelectionKey.OP_ACCEPT);
    }

    /**
     * Waits until a connection sends data, and returns the messages that data completes; empty
     * when woken up without any.
     */
    public List<UlpMessage> receive() throws IOException {
        selector.select();
        List<UlpMessage> messages = new ArrayList<>();
        Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
        while (keys.hasNext()) {
            SelectionKey key = keys.next();
            keys.remove();
            if (key.isAcceptable()) {
                SocketChannel channel = serverChannel.accept();
                if (channel != null) {
                    channel.configureBlocking(false);
                    channel.register(selector, SelectionKey.OP_READ, new Frame());
                }
            } else if (key.isReadable()) {
                read(key, messages);
            }
        }
        return messages;
    }

    /**
     * Makes a waiting receive return.
     */
    public void wakeup() {
        if (selector != null) {
            selector.wakeup();
        }
    }

    /**
     * Closes every connection and removes the socket file.
     */
    public void close() {
        try {
            if (selector != null) {
                for (SelectionKey key : selector.keys()) {
                    key.channel().close();
                }
                selector.close();
            }
            Files.deleteIfExists(path);
        } catch (IOException e) {
            log.error("Error while closing socket {}", path, e);
        }
    }

    private void read(SelectionKey key, List<UlpMessage> messages) {
        SocketChannel channel = (SocketChannel) key.channel();
        Frame frame = (Frame) key.attachment();
        try {
            int read = 0;
            while (read >= 0) {
                UlpMessage message = frame.complete();
                if (message != null) {
                    messages.add(message);
                    continue;
                }
                read = channel.read(frame.buffer());
                if (read == 0) {
                    return;
                }
            }
            // the writer closed its end
            closeConnection(key);
        } catch (Exception e) {
            log.error("Error while reading socket {}: {}", path, e.getMessage());
            closeConnection(key);
        }
    }

    private void closeConnection(SelectionKey key) {
        key.cancel();
        try {
            key.channel().close();
        } catch (IOException e) {
            log.debug("Error while closing a connection of {}", path, e);
        }
    }

    /**
     * The message being read from one connection.
     */
    private static final class Frame {
        private final ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        private ByteBuffer body;

        ByteBuffer buffer() {
            return body == null ? header : body;
        }

        /**
         * The message once all its bytes are read, and null before.
         */
        UlpMessage complete() {
            if (body == null && !header.hasRemaining()) {
                body = ByteBuffer.allocate(header.getInt(4));
            }
            if (body == null || body.hasRemaining()) {
                return null;
            }
            UlpMessage message = new UlpMessage(header.getInt(0), body.array(), body.capacity());
            header.clear();
            body = null;
            return message;
        }
    }
}
