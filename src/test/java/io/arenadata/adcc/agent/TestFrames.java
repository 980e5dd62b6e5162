/*
 * Builds the framed byte stream that an agent socket reads. Each message becomes an 8-byte
 * little-endian header, holding the packet type and the payload length, followed by its protobuf
 * bytes. send writes every frame in order over one Unix-domain connection and closes it when done.
 */
package io.arenadata.adcc.agent;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.ulp.UlpUtils;

import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.util.List;

/**
 * Writes messages to an agent's socket the way the database side frames them.
 */
public final class TestFrames {
    private TestFrames() {
    }

    public static ByteBuffer frame(int packetType, byte[] data) {
        // flip resets the position to 0 so the buffer can be written out whole. Example: packet
        // type 3 with 5 bytes of data gives a 13-byte buffer.
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(packetType).putInt(data.length).put(data).flip();
    }

    public static ByteBuffer frame(Message message) {
        // The packet type is the index of the message class in PACKET_TYPE_TO_CLASS; a class not
        // in that array gets -1.
        return frame(List.of(UlpUtils.PACKET_TYPE_TO_CLASS).indexOf(message.getClass()), message.toByteArray());
    }

    public static void send(Path socket, Message... messages) throws IOException {
        try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(socket))) {
            for (Message message : messages) {
                ByteBuffer frame = frame(message);
                // A single write may take only part of the buffer, so the loop repeats until the
                // frame is fully sent.
                while (frame.hasRemaining()) {
                    channel.write(frame);
                }
            }
        }
    }
}
