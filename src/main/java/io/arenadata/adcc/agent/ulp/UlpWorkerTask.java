/*
 * Callable that turns one UlpMessage's raw bytes into a protobuf message of the handler's data
 * type and passes it to that handler. Parsing goes through reflection on the static
 * parseFrom(byte[]) that generated protobuf classes expose. Any failure in lookup, parsing or
 * handling is logged by message text only. The task returns null in every case, so a Future over
 * it carries no result.
 */
package io.arenadata.adcc.agent.ulp;

import com.google.protobuf.Message;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

@Slf4j
public class UlpWorkerTask implements Callable<Message> {

    /**
     * Parameter-type array for the reflective lookup of parseFrom(byte[]).
     */
    private static final Class<?>[] BYTE_ARRAY_CLASS = new Class[]{byte[].class};

    private final UlpMessage message;
    private final MessageHandler messageHandler;

    public UlpWorkerTask(final UlpMessage message, final MessageHandler messageHandler) {
        this.message = message;
        this.messageHandler = messageHandler;
    }

    @Override
    public Message call() {
        try {
            Message protoMsg = getProtoMsg(message);
            messageHandler.handle(protoMsg);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }

    private Message getProtoMsg(final UlpMessage message) throws Exception {
        // The receiver is null because parseFrom is static; a data type without this method throws
        // NoSuchMethodException, which call catches and logs.
        Method m = messageHandler.getDataType().getMethod("parseFrom", BYTE_ARRAY_CLASS);
        return (Message) m.invoke(null, getMessageData(message));
    }

    private byte[] getMessageData(final UlpMessage message) {
        val data = message.getData();
        // The buffer can be longer than the payload, so it is cut to the total length; a 4096-byte
        // buffer with total length 300 yields its first 300 bytes. A buffer of equal or shorter
        // length is returned as is.
        if (data.length > message.getTotalLength()) {
            return Arrays.copyOfRange(data, 0, message.getTotalLength());
        }
        return data;
    }

}
