/*
 * Replaces query creation, query status and transaction messages with an error-level log of their
 * text, so these three calls never reach the wrapped client; all other calls keep the adapter's
 * inherited behaviour.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.AdccClientAdapter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ExecutorAdccClient extends AdccClientAdapter {
    public ExecutorAdccClient(AdccClient delegate) {
        super(delegate);
    }

    @Override
    public void createQuery(Query query) {
        log.error(query.toString());
    }

    @Override
    public void updateQuery(Query.QueryStatus queryStatus) {
        log.error(queryStatus.toString());
    }

    @Override
    public void createOrUpdateTxn(TransactionStatus message) {
        log.error(message.toString());
    }
}
