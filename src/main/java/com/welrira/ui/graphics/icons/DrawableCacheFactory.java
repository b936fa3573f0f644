/*
 * Creates DrawableCache instances of a given capacity; LruDrawableCacheFactory implements it.
 */
package com.welrira.ui.graphics.icons;

interface DrawableCacheFactory {
    <K> DrawableCache<K> createCache(int size);
}
