package io.arenadata.adcc.agent.dto;

import lombok.Value;

/**
 * When a session's object started, in epoch milliseconds, and its label.
 */
@Value
public class SessionDto {
    long start;
    String label;
}
