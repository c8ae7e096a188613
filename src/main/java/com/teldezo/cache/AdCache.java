/*
 * One lazily built instance holds all queues in a map; each method synchronizes on it, so threads
 * share one consistent map.
 */
package com.teldezo.cache;

import com.teldezo.ads.AdQueue;

import java.util.HashMap;

/**
 * Ad queues in memory, one per placement id, format and zone.
 */
public class AdCache {

    private static AdCache instance = null;

    private final HashMap<String, AdQueue> queues = new HashMap<String, AdQueue>();

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    /**
     * Joins the parts with '|': ("p1","banner","top") gives "p1|banner|top", and a null part
     * becomes "null".
     */
    private static String key(String placementId, String format, String zone) {
        return placementId + "|" + format + "|" + zone;
    }

    public synchronized AdQueue getQueue(String placementId, String format, String zone) {
        return queues.get(key(placementId, format, zone));
    }

    /**
     * A null queue removes the entry.
     */
    public synchronized void updateQueue(String placementId, String format, String zone, AdQueue queue) {
        if (queue == null) {
            queues.remove(key(placementId, format, zone));
        } else {
            queues.put(key(placementId, format, zone), queue);
        }
    }

    /**
     * Always returns true; unlike updateQueue, a null queue is stored as a value instead of
     * removing the entry.
     */
    public synchronized boolean saveQueue(String placementId, String format, String zone, AdQueue queue) {
        queues.put(key(placementId, format, zone), queue);
        return true;
    }
}
