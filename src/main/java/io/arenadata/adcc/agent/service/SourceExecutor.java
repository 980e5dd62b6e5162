package io.arenadata.adcc.agent.service;

/**
 * The source the database's messages are read from.
 */
public interface SourceExecutor extends Stoppable {
    void start();
}
