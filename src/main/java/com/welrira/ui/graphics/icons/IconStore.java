/*
 * Turns icon ids into cached BitmapDrawables. loadIcons builds one IconSet per IconStoreKind found
 * in the registry, wraps scaled kinds in ScaledIconSet and empties the cache; until it runs, every
 * lookup returns null. getDrawable keys the cache on kind, icon id and variant. On a miss it
 * resolves the id to an image index, allocates a bitmap of the image size, renders the icon into
 * it with the set's draw, and caches the result. Public methods synchronize on the store, so
 * loading and lookups never interleave.
 */
package com.welrira.ui.graphics.icons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseIntArray;

import com.welrira.model.CategoryTree;
import com.welrira.model.icons.IconImage;
import com.welrira.model.icons.MapSpriteRenderer;
import com.welrira.net.protocol.objects.IconLibraryEntry;
import com.welrira.net.protocol.objects.IconLibraryRegistry;
import com.welrira.ui.graphics.BitmapRenderer;
import com.welrira.utils.NodeIndexMap;
import com.welrira.utils.SparseIntArrayData;

import java.util.EnumMap;

public class IconStore {
    /**
     * Capacity is counted in bytes, since both cache implementations size each entry by its
     * bitmap's byte count.
     */
    public final DrawableCache<CacheKey> drawableCache;

    private final EnumMap<IconStoreKind, IconSet> iconSets = new EnumMap<IconStoreKind, IconSet>(
            IconStoreKind.class);
    private final Resources resources;


    /**
     * getDrawable stores the icon id in size, so each id and variant of one kind gets its own
     * entry.
     */
    private static final class CacheKey {
        final IconStoreKind kind;
        final int size;
        final int variant;

        CacheKey(IconStoreKind kind, int size,
                 int variant) {
            this.kind = kind;
            this.size = size;
            this.variant = variant;
        }

        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + variant;
            result = prime * result + size;
            // kind is never null here, because getDrawable returns before building a key for a
            // null kind.
            result = prime * result + kind.hashCode();
            return result;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof CacheKey == false)
                return false;
            final CacheKey other = (CacheKey) obj;
            if (kind != other.kind || size != other.size
                    || variant != other.variant) {
                return false;
            }
            return true;
        }
    }

    public IconStore(final Resources resources, final int size) {
        this.resources = resources;

        // Below API 12 the platform LruCache is unavailable, so the support-library cache that
        // recycles removed bitmaps is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            drawableCache = new RecyclingDrawableCache<CacheKey>(size);
        } else {
            // Holder is initialized only when first referenced, so the API 12 factory is created
            // only on devices that reach this branch.
            drawableCache = LruDrawableCacheFactory.Holder.instance
                    .createCache(size);
        }
    }

    public final synchronized Drawable getDrawable(IconStoreKind kind, int iconId) {
        return getDrawable(kind, iconId, 0);
    }

    public final synchronized  Drawable getDrawable(IconStoreKind kind, int iconId, int variant) {
        if (kind == null)
            return null;

        final CacheKey key = new CacheKey(kind, iconId,
                variant);
        BitmapDrawable drawable = drawableCache.get(key);
        if (drawable == null) {
            IconSet iconSet = getIconSet(kind);
            if (iconSet == null) {
                return null;
            }
            
            // Only ids present in the library's identifier array resolve; an unknown id returns
            // null and nothing is cached.
            int iconIndex = iconSet.indexOf(iconId);
            if (iconIndex == -1)
                return null;

            final IconImage image = iconSet.getImage(iconIndex, variant);
            if (image == null || image.getWidth() <= 0
                    || image.getHeight() <= 0)
                return null;

            // The bitmap size comes from the image for this variant, which for a ScaledIconSet is
            // the ScaledIconImage wrapper.
            final Bitmap bitmap = createBitmap(image);
            if (bitmap != null) {
                final BitmapRenderer renderer = new CanvasBitmapRenderer(
                        bitmap);
                // Drawn at the origin with scale 1; a ScaledIconSet multiplies in its own factor.
                iconSet.draw(renderer, 0, 0, iconIndex, variant, 1f);

                // The resources let the drawable take the display density. When allocation fails,
                // null is returned and nothing is cached.
                drawable = new BitmapDrawable(resources, bitmap);
                drawableCache.put(key, drawable);
            }
        }
        return drawable;
    }

    // on OutOfMemoryError the cache is cleared and the allocation retried once
    private Bitmap createBitmap(IconImage image) {
        // tries goes from 1 to 0, and each failure evicts every cached drawable, not only those
        // for this kind.
        int tries = 1;
        while (tries >= 0) {
            try {
                return Bitmap.createBitmap(image.getWidth(),
                        image.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemory) {
                drawableCache.evictAll();
                System.gc();
                if (tries == 0) {
                    return null;
                }
                tries--;
            }
        }
        return null;
    }

    public final synchronized IconSet getIconSet(IconStoreKind kind) {
        return iconSets.get(kind);
    }

    public final synchronized void loadIcons(IconLibraryRegistry source, CategoryTree categories) {
        // Reloading drops all sets and cached drawables, so drawables built from earlier libraries
        // are not served again.
        this.iconSets.clear();
        this.drawableCache.evictAll();

        final int[] identifierArray = new int[1];
        final int[] mappedArray = new int[1];
        for (IconStoreKind kind : IconStoreKind.values()) {
            IconLibraryEntry iconEntry = source.get(kind.fileName);
            if (iconEntry == null) {
                continue;
            }

            MapSpriteRenderer model = new MapSpriteRenderer(iconEntry);
            SparseIntArrayData table;
            // Copies each identifier-to-mapping pair into a SparseIntArray; a repeated identifier
            // keeps its last mapping.
            final int entries = model.library.identifiers.length;
            SparseIntArray mapping = new SparseIntArray(entries);
            for (int i = 0; i < entries; i++) {
                identifierArray[0] = model.library.identifiers[i];
                mappedArray[0] = model.library.mappings[i];
                mapping.put(identifierArray[0], mappedArray[0]);
            }

            switch (kind) {
                // Place category ids also get the category tree, through NodeIndexMap.
                case PLACE_CATEGORY:
                    table = new NodeIndexMap(mapping, categories);
                    break;
                default:
                    table = new SparseIntArrayData(mapping);
                    break;
            }

            // For example, SPEED_LIMIT_SCALED reads icons.lim just as SPEED_LIMIT does, but is
            // named icons.lim (s) and wrapped in a ScaledIconSet with scale 0.17.
            String iconSetName = kind.isScaled() ? kind.fileName + " (s)"
                    : kind.fileName;
            IconSet icons = new IconSet(iconSetName, table, model);
            iconSets.put(kind, kind.isScaled() ? new ScaledIconSet(
                    icons, kind.scale) : icons);
        }
    }
}
