/*
 * Pairs a count with a timestamp; the constructor sets both public fields.
 */
package com.teldezo.trieuphu.ui.adapter;

public class TimeCount {
    public long timestamp = 0;
    public int count = 0;

    public TimeCount(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }
}
