package io.arenadata.adcc.agent.ulp;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.service.Stoppable;

/**
 * A server that reads the database's messages on its own thread until stopped.
 */
public interface UlpServer extends Runnable, Stoppable {
    ThreadNames getThreadName();
}
