/*
 * Cache from any key type to BitmapDrawable, with lookup, insert and full eviction; both shown
 * implementations are LruCache-backed.
 */
package com.welrira.ui.graphics.icons;

import android.graphics.drawable.BitmapDrawable;

public interface DrawableCache<K> {
    BitmapDrawable get(K key);

    void put(final K key, final BitmapDrawable value);

    void evictAll();
}
