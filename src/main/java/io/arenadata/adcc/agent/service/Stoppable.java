/*
 * Contract for components that can be asked to stop their work.
 */
package io.arenadata.adcc.agent.service;

public interface Stoppable {
    void stop();
}
