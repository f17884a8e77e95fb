package com.zalbeno.prm.go.utils;

import android.os.SystemClock;
import android.support.v4.util.LruCache;

/**
 * LRU cache of at most maxSize entries, each of which expires expirationMillis after it was put.
 * An expired entry reads as absent and is dropped on that read.
 */
public class TimeExpiringLruCache<K, V> {

    private final LruCache<K, Entry<V>> mCache;
    private final long mExpirationMillis;

    public TimeExpiringLruCache(int maxSize, long expirationMillis) {
        mCache = new LruCache<>(maxSize);
        mExpirationMillis = expirationMillis;
    }

    public synchronized V get(K key) {
        Entry<V> entry = mCache.get(key);
        if (entry == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() - entry.time >= mExpirationMillis) {
            mCache.remove(key);
            return null;
        }
        return entry.value;
    }

    /**
     * @return the previous unexpired value for the key, or null
     */
    public synchronized V put(K key, V value) {
        long now = SystemClock.elapsedRealtime();
        Entry<V> previous = mCache.put(key, new Entry<>(value, now));
        return previous == null || now - previous.time >= mExpirationMillis ? null : previous.value;
    }

    private static class Entry<V> {
        final V value;
        final long time;

        Entry(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }
}
