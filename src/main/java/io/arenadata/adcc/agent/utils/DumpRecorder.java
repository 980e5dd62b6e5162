package io.arenadata.adcc.agent.utils;

import com.google.protobuf.Internal;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import io.arenadata.adcc.agent.properties.SourceExecutorProperties;
import io.arenadata.adcc.agent.ulp.UlpMessage;
import io.arenadata.adcc.agent.ulp.UlpUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Writes received messages to a dump file in the socket folder. In the "text" format each message
 * is one line, "TypeName: message in protobuf text format", the lines the stand-in sender reads; in
 * any other format the messages are written framed as they came from the socket.
 */
@Slf4j
@Component
public class DumpRecorder {
    public static final String TEXT_FORMAT = "text";

    private final Path folder;
    private int recorded;

    public DumpRecorder(SourceExecutorProperties properties) {
        this.folder = Path.of(properties.getSocketFolder());
    }

    /**
     * Writes the message while the configuration's dumpData holds, and turns dumpData off after
     * dumpSize messages unless dumpAll.
     */
    public synchronized void record(UlpMessage message, DumpConfiguration configuration) {
        if (!configuration.isDumpData()) {
            return;
        }
        try {
            if (TEXT_FORMAT.equals(configuration.getDumpFormat())) {
                writeText(message);
            } else {
                writeFrame(message);
            }
        } catch (Exception e) {
            log.error("Error while dumping a message of type {}: {}", message.getPacketType(), e.getMessage());
        }
        recorded++;
        if (!configuration.isDumpAll() && recorded >= configuration.getDumpSize()) {
            configuration.setDumpData(false);
            log.info("{} messages dumped to {}", recorded, folder);
        }
    }

    @SuppressWarnings("unchecked")
    private void writeText(UlpMessage message) throws IOException {
        Class<? extends Message> type = UlpUtils.PACKET_TYPE_TO_CLASS[message.getPacketType()];
        Message parsed = Internal.getDefaultInstance(type).getParserForType()
                .parseFrom(message.getData(), 0, message.getTotalLength());
        String line = type.getSimpleName() + ": " + TextFormat.printer().emittingSingleLine(true).printToString(parsed) + System.lineSeparator();
        Files.writeString(folder.resolve("ulp-dump.txt"), line, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void writeFrame(UlpMessage message) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(8 + message.getTotalLength()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(message.getPacketType())
                .putInt(message.getTotalLength())
                .put(message.getData(), 0, message.getTotalLength());
        Files.write(folder.resolve("ulp-dump.bin"), frame.array(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
