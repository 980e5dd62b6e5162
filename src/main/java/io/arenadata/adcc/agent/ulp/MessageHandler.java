/*
 * Contract for a handler of one protobuf message type: getDataType names the class that raw bytes
 * are parsed into, and handle consumes the parsed message.
 */
package io.arenadata.adcc.agent.ulp;

import com.google.protobuf.Message;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

public interface MessageHandler {
    Class<?> getDataType();
    void handle(Message protoMsg);

    /**
     * Fallback handler that processes nothing and logs the class name it was built with as unknown
     * on every call.
     */
    @Slf4j
    @RequiredArgsConstructor
    class ErrorMessageHandler implements MessageHandler {
        private final Class<?> dataType;

        @Override
        public Class<?> getDataType() {
            return dataType;
        }

        @Override
        public void handle(Message protoMsg) {
            log.error("Unknown class: {}", dataType.getName());
        }
    }
}
