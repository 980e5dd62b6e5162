package io.arenadata.adcc.agent.enums;

/**
 * Names of the agent's long-running threads.
 */
public enum ThreadNames {
    ULP_SERVER,
    NODE_METRIC_SERVER
}
