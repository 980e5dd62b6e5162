package io.arenadata.adcc.agent.enums;

/**
 * The node an agent runs beside: the dispatch (coordinator) or an execute (segment) node.
 */
public enum GpRole {
    DISPATCH,
    EXECUTE
}
