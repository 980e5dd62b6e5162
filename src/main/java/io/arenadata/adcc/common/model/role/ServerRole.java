package io.arenadata.adcc.common.model.role;

/**
 * The roles a backend server registers with; a server's roles arrive as these names.
 */
public enum ServerRole {
    QUERY,
    SYSTEM,
    SPILL
}
