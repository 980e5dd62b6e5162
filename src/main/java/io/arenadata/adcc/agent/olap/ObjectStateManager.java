/*
 * Decides per label whether a tracked object lasted long enough to count as active. New objects
 * wait in a temp cache keyed by session id, together with their start time. They are promoted to
 * the active cache once moveToActiveMillis has passed since that start, either when the session is
 * settled by a later addTemp or updateTemp or by the periodic propagateActiveObjects sweep.
 * Promotion hands the label's buffered snapshot to active listeners, while settling a session that
 * is too young hands its snapshot to ignored listeners. A label that finishes while already active
 * expires expireAfterFinishMs later.
 */
package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.dto.SessionDto;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.cache2k.Cache;
import org.cache2k.event.CacheEntryCreatedListener;

@Slf4j
public class ObjectStateManager<T> implements ObjectStateProvider<T> {

    /**
     * Both settings are given in seconds and kept in milliseconds, e.g. 5 s becomes 5000.
     */
    private final long moveToActiveMillis;
    private final long expireAfterFinishMs;

    /**
     * There is one temp entry per session id, so a session has at most one pending object at a
     * time.
     */
    private final Cache<Integer, SessionDto> tempObjects;
    private final Cache<String, Long> activeObjects;
    private final Cache<String, T> objectSnapshots;
    private final Function<String, T> snapshotBuilder;

    private final Collection<Consumer<T>> onObjectIgnoredListeners = new CopyOnWriteArrayList<>();
    private final Collection<Consumer<T>> onObjectActiveListeners = new CopyOnWriteArrayList<>();

    public ObjectStateManager(AdccAgentCacheProperties properties,
                              ObjectStateManagerCacheFactory<T> cacheFactory,
                              Function<String, T> snapshotBuilder) {
        this.moveToActiveMillis = TimeUnit.SECONDS.toMillis(properties.getQueryIdCache().getMoveToActiveTimeoutSeconds());
        this.expireAfterFinishMs = TimeUnit.SECONDS.toMillis(properties.getActiveQueryIdCache().getExpireAfterFinishSeconds());
        this.snapshotBuilder = snapshotBuilder;

        this.objectSnapshots = cacheFactory.getSnapshotCache();
        this.tempObjects = cacheFactory.getTempCache();
        // The created listener fires only when a label is newly inserted, so putting an existing
        // label again does not replay anything, and peekAndRemove limits delivery to one per
        // snapshot.
        this.activeObjects = cacheFactory.getActiveCache()
                .addListener((CacheEntryCreatedListener<String, Long>) (cache, entry) -> {
                    final T snapshot = objectSnapshots.peekAndRemove(entry.getKey());
                    if (snapshot != null) {
                        onObjectActiveListeners.forEach(listener -> listener.accept(snapshot));
                    }
                })
                .build();
    }

    @Override
    public boolean isObjectActive(String key) {
        return activeObjects.containsKey(key);
    }

    @Override
    public T getObjectSnapshot(String key) {
        return objectSnapshots.computeIfAbsent(key, snapshotBuilder);
    }

    @Override
    public void addOnObjectIgnoredListener(Consumer<T> listener) {
        onObjectIgnoredListeners.add(listener);
    }

    @Override
    public void addOnObjectActiveListener(Consumer<T> listener) {
        onObjectActiveListeners.add(listener);
    }

    public void addTemp(final String label,
                        final int sessionId,
                        final long createdTimeSec) {
        // The session's previous pending object, if any, is settled before being overwritten.
        checkSessionBeforeActivation(tempObjects.get(sessionId));
        // The start time is stored in milliseconds, e.g. a stamp of 120 s becomes 120000.
        tempObjects.put(sessionId, new SessionDto(createdTimeSec * 1000, label));
        log.trace("Added id {} - {} to temp cache", sessionId, label);
    }

    public void updateTemp(final String label,
                           final Integer sessionId,
                           final long endTimeSec) {
        // peekAndRemove both reads and ends the temp entry; null means the session was already
        // promoted, already settled, or never added.
        final SessionDto sessionKey = tempObjects.peekAndRemove(sessionId);
        if (sessionKey != null) {
            checkSessionBeforeActivation(sessionKey);
        } else if (activeObjects.containsKey(label)) {
            // An active label that finishes expires later, e.g. with 60 s configured it expires
            // 60000 ms from now.
            activeObjects.expireAt(label, System.currentTimeMillis() + expireAfterFinishMs);
        }
    }

    public void propagateActiveObjects() {
        final long currentTime = System.currentTimeMillis();

        // Iterating over a copy keeps the loop unaffected by other threads adding or removing temp
        // entries during the sweep.
        new HashMap<>(tempObjects.asMap())
                .forEach((sessionId, sessionKey) -> {
                    log.debug("moveTempTransactionToActive: {} (session provider) "
                            + "- {} (cache)", sessionId, sessionKey);

                    // E.g. with moveToActiveMillis 5000, a start of 10000 and a current time of
                    // 15000, the difference of 5000 meets the threshold and the entry is promoted.
                    if (currentTime - sessionKey.getStart() >= moveToActiveMillis) {
                        log.debug("moveTempTransactionToActive: Active(local) {}",
                                sessionKey.getLabel());
                        // on remove success
                        if (tempObjects.removeIfEquals(sessionId, sessionKey)) {
                            // Here the active value is the current time, whereas
                            // checkSessionBeforeActivation stores the session start.
                            activeObjects.put(sessionKey.getLabel(), System.currentTimeMillis());
                        }
                    }
                });
    }

    private void checkSessionBeforeActivation(SessionDto sessionKey) {
        if (sessionKey == null) {
            return;
        }

        final long activeTime = System.currentTimeMillis() - sessionKey.getStart();
        // An entry old enough is promoted with its start time; a younger one loses its snapshot to
        // the ignored listeners, so exactly one of the two listener kinds sees a snapshot.
        if (activeTime >= moveToActiveMillis) {
            activeObjects.put(sessionKey.getLabel(), sessionKey.getStart());
        } else {
            final T snapshot = objectSnapshots.peekAndRemove(sessionKey.getLabel());
            if (snapshot != null) {
                onObjectIgnoredListeners.forEach(it -> it.accept(snapshot));
            }
        }
    }
}
