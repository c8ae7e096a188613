package com.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache whose entries expire after their own time to live. get returns the stored
 * object itself, or null when absent or expired. When full, the oldest entry is dropped.
 */
public class ExpiringCache<K, V> {

    private static class Entry<V> {
        final V value;
        final long expiresAt;

        Entry(V value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    private final LinkedHashMap<K, Entry<V>> map;

    public ExpiringCache(final int capacity) {
        this.map = new LinkedHashMap<K, Entry<V>>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        Entry<V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= entry.expiresAt) {
            map.remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized void put(K key, V value, long ttlMs) {
        map.remove(key);
        map.put(key, new Entry<V>(value, System.currentTimeMillis() + ttlMs));
    }

    public synchronized void clear() {
        map.clear();
    }
}
