package com.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache without expiry. get returns the stored object itself, or null when absent. When
 * full, the oldest entry is dropped.
 */
public class ObjectCache<K, V> {

    private final LinkedHashMap<K, V> map;

    public ObjectCache(final int capacity) {
        this.map = new LinkedHashMap<K, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.remove(key);
        map.put(key, value);
    }
}
