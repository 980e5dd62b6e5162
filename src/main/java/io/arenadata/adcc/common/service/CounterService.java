/*
 * Keeps one LongAdder per key in a concurrent map, created on the first add and never removed, so
 * counts from many threads are summed without locks.
 */
package io.arenadata.adcc.common.service;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * Counts events per key. Counts only grow; readers take the current values.
 */
public class CounterService<K> {
    private final ConcurrentMap<K, LongAdder> counters = new ConcurrentHashMap<>();

    public void inc(K key) {
        add(key, 1);
    }

    public void add(K key, long count) {
        // computeIfAbsent creates at most one LongAdder per key, even when two threads add to a
        // new key at the same moment.
        counters.computeIfAbsent(key, k -> new LongAdder()).add(count);
    }

    public long get(K key) {
        LongAdder counter = counters.get(key);
        // An unknown key reads 0, and no entry is created for it.
        return counter == null ? 0 : counter.sum();
    }

    public long getTotal() {
        // Sums the adders one by one, so while adds are in progress the total need not match any
        // single moment.
        return counters.values().stream().mapToLong(LongAdder::sum).sum();
    }
}
