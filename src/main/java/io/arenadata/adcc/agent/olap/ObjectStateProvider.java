package io.arenadata.adcc.agent.olap;

import java.util.function.Consumer;

/**
 * Tells whether an object (a query or a transaction, by label) is active, and holds the snapshots
 * of objects that are not active yet.
 */
public interface ObjectStateProvider<T> {
    boolean isObjectActive(String key);

    /**
     * The object's snapshot, made on first use.
     */
    T getObjectSnapshot(String key);

    /**
     * Called with an object's snapshot when the object becomes active.
     */
    void addOnObjectActiveListener(Consumer<T> listener);

    /**
     * Called with an object's snapshot when the object ends before it becomes active.
     */
    void addOnObjectIgnoredListener(Consumer<T> listener);
}
