/*
 * Holds a transaction and its following statuses as serialized bytes, then replays them through
 * AdccClient.createOrUpdateTxn when apply is called. setTransaction replaces the stored
 * transaction, while addStatus appends.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.TransactionStatus;

import com.google.protobuf.InvalidProtocolBufferException;

import io.arenadata.adcc.agent.grpc.AdccClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers a transaction and its later statuses until the transaction becomes active.
 */
public class TransactionSnapshot {

    private final String key;
    private final List<byte[]> statuses;
    private byte[] transaction;

    public TransactionSnapshot(String key) {
        this.key = key;
        this.statuses = new ArrayList<>();
    }

    public String getKey() {
        return key;
    }

    /**
     * Replays the transaction, then its statuses in arrival order, and clears the buffers.
     */
    public void apply(AdccClient client) {
        try {
            // Either part may be empty: a snapshot with statuses but no transaction replays only
            // the statuses.
            if (transaction != null) {
                client.createOrUpdateTxn(TransactionStatus.parseFrom(transaction));
            }
            for (byte[] status : statuses) {
                client.createOrUpdateTxn(TransactionStatus.parseFrom(status));
            }
            // Buffers are cleared only after every send returned; if a send throws, all entries
            // stay, and a later apply resends them from the start.
            this.transaction = null;
            this.statuses.clear();
        } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e);
        }
    }

    public void setTransaction(TransactionStatus transaction) {
        this.transaction = transaction.toByteArray();
    }

    public void addStatus(TransactionStatus status) {
        this.statuses.add(status.toByteArray());
    }
}
