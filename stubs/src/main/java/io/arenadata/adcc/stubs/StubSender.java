// Stand-in for the database side that writes messages to the agent's UNIX sockets.
package io.arenadata.adcc.stubs;

import com.google.protobuf.Internal;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import io.arenadata.adcc.agent.ulp.UlpUtils;

import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a file of lines "TypeName: message in protobuf text format" (blank lines and # comments
 * skipped) and writes each message to the socket framed as the agent reads it: packet type and
 * length as 4-byte little-endian ints, then the message bytes.
 */
final class StubSender {
    private StubSender() {
    }

    static void send(String socket, String file) throws IOException {
        List<String> lines = Files.readAllLines(Path.of(file));
        List<ByteBuffer> frames = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).strip();
            if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    frames.add(frame(line));
                } catch (Exception e) {
                    throw new IllegalArgumentException(file + ":" + (i + 1) + ": " + e.getMessage(), e);
                }
            }
        }
        try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(socket))) {
            for (ByteBuffer frame : frames) {
                while (frame.hasRemaining()) {
                    channel.write(frame);
                }
            }
        } catch (IOException e) {
            throw new IOException(socket + ": " + e.getMessage(), e);
        }
        System.out.println("Sent " + frames.size() + " messages to " + socket);
    }

    @SuppressWarnings("unchecked")
    private static ByteBuffer frame(String line) throws TextFormat.ParseException {
        int colon = line.indexOf(':');
        int packetType = packetType(colon < 0 ? line : line.substring(0, colon).strip());
        Message.Builder builder = Internal.getDefaultInstance(
                (Class<? extends Message>) UlpUtils.PACKET_TYPE_TO_CLASS[packetType]).newBuilderForType();
        TextFormat.merge(colon < 0 ? "" : line.substring(colon + 1), builder);
        byte[] data = builder.build().toByteArray();
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(packetType).putInt(data.length).put(data).flip();
    }

    private static int packetType(String typeName) {
        for (int i = 0; i < UlpUtils.PACKET_TYPE_TO_CLASS.length; i++) {
            if (UlpUtils.PACKET_TYPE_TO_CLASS[i].getSimpleName().equals(typeName)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no packet type named " + typeName);
    }
}
