/*
 * Keeps decoded bitmaps in one process-wide LruCache whose budget and entry sizes are both counted
 * in kilobytes. get returns null for a missing or evicted key.
 */
package com.sina.weibo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The decoded images in memory, keyed by URL or path, least recently used dropped first.
 */
public class BitmapMemoryCache {

    private static final BitmapMemoryCache instance = new BitmapMemoryCache();

    /** Sized in kilobytes: an eighth of the heap. */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Adds 1 so that a bitmap under 1 KB still counts; for example, 600000 bytes counts as
            // 585 + 1 = 586 KB.
            return value.getByteCount() / 1024 + 1;
        }
    };

    public static BitmapMemoryCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    /** A null bitmap (a failed decode) is not stored. */
    public void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
