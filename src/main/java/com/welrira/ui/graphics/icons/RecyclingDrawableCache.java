/*
 * Keeps BitmapDrawables in a support-library LruCache bounded by bitmap bytes. It recycles a
 * removed drawable's bitmap only after the drawable itself has been garbage collected. Each
 * removal registers a phantom reference on the drawable, mapped to its bitmap. get, put and
 * evictAll first drain the reference queue and recycle the bitmaps whose drawables are gone.
 */
package com.welrira.ui.graphics.icons;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

class RecyclingDrawableCache<K> implements DrawableCache<K> {
    private static final String TAG = RecyclingDrawableCache.class
            .getSimpleName();

    private final LruCache<K, BitmapDrawable> cache;
    /**
     * Holds each phantom reference strongly so it survives long enough to be enqueued, and keeps
     * each bitmap reachable until it is recycled.
     */
    private final Map<Reference<BitmapDrawable>, Bitmap> bitmapsByRef = new HashMap<Reference<BitmapDrawable>, Bitmap>();
    private final ReferenceQueue<BitmapDrawable> refQueue = new ReferenceQueue<BitmapDrawable>();

    public RecyclingDrawableCache(int maxSize) {
        this.cache = new LruCache<K, BitmapDrawable>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, K key,
                                        BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Runs for eviction and for a put that replaces an existing key. Only the old
                // drawable is tracked; the bitmap is recycled after that drawable is collected.
                BitmapDrawable drawable = oldValue;
                // the bitmap is recycled once the drawable has been collected
                synchronized (bitmapsByRef) {
                    bitmapsByRef.put(new PhantomReference<BitmapDrawable>(
                            drawable, refQueue), drawable.getBitmap());
                }
            }

            @Override
            protected int sizeOf(K key, BitmapDrawable value) {
                final Bitmap bitmap = value.getBitmap();
                // Byte size as row bytes times height. For example, 200 row bytes and height 50
                // give 10000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public final BitmapDrawable get(final K key) {
        recycleCollected();
        return cache.get(key);
    }

    private void recycleCollected() {
        synchronized (bitmapsByRef) {
            Reference<? extends BitmapDrawable> ref = refQueue.poll();
            while (ref != null) {
                // Every enqueued reference was registered in entryRemoved, so its bitmap is found
                // here before being recycled.
                Bitmap bitmap = bitmapsByRef.remove(ref);
                bitmap.recycle();
                ref.clear();
                ref = refQueue.poll();
            }
        }
    }

    @Override
    public final void put(final K key, final BitmapDrawable value) {
        recycleCollected();
        cache.put(key, value);
    }

    @Override
    public final void evictAll() {
        cache.evictAll();
        // Requesting collection right after eviction lets drawables that are already unreferenced
        // be recycled in this same call; the rest wait for a later get or put.
        System.gc();
        recycleCollected();
    }
}
