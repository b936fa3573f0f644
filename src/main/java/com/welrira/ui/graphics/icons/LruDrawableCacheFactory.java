/*
 * Creates DrawableCache instances backed by the platform LruCache, sized in bytes by each bitmap's
 * byte count. The single instance is created lazily through the nested Holder, and the class
 * targets API 12 and later.
 */
package com.welrira.ui.graphics.icons;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.LruCache;

@SuppressLint("NewApi")
final class LruDrawableCacheFactory implements DrawableCacheFactory {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    static final class Holder {
        static final DrawableCacheFactory instance = new LruDrawableCacheFactory();
    }

    private LruDrawableCacheFactory() {
    }

    @Override
    public final <K> DrawableCache<K> createCache(int size) {
        final LruCache<K, BitmapDrawable> lruCache = new LruCache<K, BitmapDrawable>(size) {
            @Override
            protected int sizeOf(K key, BitmapDrawable value) {
                // For example, a 32 by 32 ARGB_8888 bitmap counts 4096 bytes against the capacity.
                return value.getBitmap().getByteCount();
            }
        };

        // Adapter that forwards each call to the LruCache, which itself rejects null keys and
        // values.
        return new DrawableCache<K>() {
            @Override
            public BitmapDrawable get(final K key) {
                return lruCache.get(key);
            }

            @Override
            public void put(final K key, final BitmapDrawable value) {
                lruCache.put(key, value);
            }

            @Override
            public void evictAll() {
                lruCache.evictAll();
            }
        };
    }

}
