package io.arenadata.adcc.agent.ulp;

import lombok.Value;

/**
 * One message as read from a socket: its packet type (an index of UlpUtils.PACKET_TYPE_TO_CLASS),
 * the buffer holding it and the length of the message in that buffer.
 */
@Value
public class UlpMessage {
    int packetType;
    byte[] data;
    int totalLength;
}
