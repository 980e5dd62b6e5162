/*
 * Shared pipeline for typed handlers. handle processes the message once and then copyFactor more
 * times, each time with a copy from copyMessage. Every pass validates the message (a size limit
 * plus any subclass checks) and increments a counter keyed by message name. It then calls the
 * subclass's send and logs at debug level when that call took over 500 ms. Exceptions from send
 * are logged and swallowed, so one failing send doesn't stop the remaining copies.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.ulp.MessageHandler;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;

import java.util.function.Consumer;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

@Slf4j
@RequiredArgsConstructor
public abstract class MessageHandlerTemplate implements MessageHandler {
    /**
     * Milliseconds a single send may take before its duration is logged.
     */
    private static final int QUIET_SEND_LIMIT = 500;

    private final Class<?> dataType;
    private final UlpWorkerProperties ulpWorkerProperties;
    private final ProcessMetricExecutorProperties processMetricExecutorProperties;
    private final CounterService<String> inCounter;

    @Override
    public Class<?> getDataType() {
        return dataType;
    }

    @Override
    public final void handle(final Message protoMsg) {
        process(protoMsg);
        // With copyFactor 3, the original is followed by copies for i = 1, 2 and 3, making four
        // passes; zero or a negative value leaves only the original.
        if (processMetricExecutorProperties.getCopyFactor() > 0) {
            IntStream.rangeClosed(1, processMetricExecutorProperties.getCopyFactor())
                .forEach(i -> process(copyMessage(i, processMetricExecutorProperties.getCopyFactor(), protoMsg)));
        }
    }

    /**
     * By default every copy is the same instance, so copies are resent unchanged.
     */
    protected Message copyMessage(final int i, final int copyFactor, final Message protoMsg) {
        return protoMsg;
    }

    private void process(final Message protoMsg) {
        filterAndSend(protoMsg, msg -> {
            // The counter rises before send runs, so it also counts messages whose send later
            // fails.
            inCounter.inc(EurekaUtils.getMessageName(msg));
            long start = System.currentTimeMillis();
            this.add(msg);
            long time = System.currentTimeMillis() - start;
            if (time > QUIET_SEND_LIMIT) {
                log.debug("Handle message took {} ms", time);
            }
        });
    }

    protected void filterAndSend(final Message protoMsg, final Consumer<Message> sender) {
        if (validateMessage(protoMsg)) {
            sender.accept(protoMsg);
        }
    }

    protected boolean validateMessage(final Message protoMsg) {
        // Integer division rounds down to whole kilobytes. With a limit of 64, a 65535-byte
        // message counts as 63 KB and passes, while one of 65536 bytes counts as 64 KB and is
        // skipped.
        val messageSize = protoMsg.getSerializedSize() / 1024;
        if (ulpWorkerProperties.getMaxMessageKbSize() <= messageSize) {
            log.debug("### Proto msg was skipped by size: {} >= {}", messageSize, ulpWorkerProperties.getMaxMessageKbSize());
            return false;
        }
        return true;
    }

    /**
     * Exceptions from send are caught here and logged, and are not rethrown.
     */
    private void add(final Message message) {
        try {
            this.send(message);
        } catch (Exception e) {
            log.error("Error while processing message: {}", e.getMessage());
        }
    }

    protected abstract void send(Message message);

}
