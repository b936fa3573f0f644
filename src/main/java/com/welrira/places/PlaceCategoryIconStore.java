/*
 * Maps place category ids to icon keys, falling back to the nearest ancestor category that has its
 * own icon and otherwise to a generic place drawable. reload supplies the category tree and icons;
 * the methods share the object's lock, so a lookup never sees the cache and tree half swapped.
 */
package com.welrira.places;

import android.content.res.Resources;
import android.util.SparseArray;

import com.welrira.Orange.R;
import com.welrira.j.contracts.IntSupplier;
import com.welrira.model.CategoryTree;
import com.welrira.model.TreeNode;
import com.welrira.services.core.CompactMapService;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconSet;
import com.welrira.ui.graphics.icons.IconStore;
import com.welrira.ui.graphics.icons.IconStoreKind;

public final class PlaceCategoryIconStore extends IconStore {
    private final SparseArray<DrawableKey> iconCache = new SparseArray<>();

    private CategoryTree placeCategories;

    public PlaceCategoryIconStore(Resources res, IntSupplier categoryCount) {
        super(res, categoryCount.getCount());
    }

    /**
     * Cleared first so keys built against the previous tree or icons are not returned.
     */
    public final synchronized void reload(CompactMapService mapService) {
        this.iconCache.clear();
        this.placeCategories = mapService.storage.getPlcCategory().categories;

        this.loadIcons(mapService.storage.iconRegistry, this.placeCategories);
    }

    public final synchronized DrawableKey resolveIcon(int categoryId) {
        DrawableKey icon = this.iconCache.get(categoryId);
        if (icon == null) {
            IconSet iconSet = this.getIconSet(IconStoreKind.PLACE_CATEGORY);
            if (iconSet != null) {
                CategoryTree categoryTree = this.placeCategories;
                if (categoryTree != null) {
                    // walk up the category tree until a category with its own icon is found
                    for (TreeNode treeNode = categoryTree.findById(categoryId); treeNode != null; treeNode = treeNode.parent) {
                        categoryId = treeNode.id;
                        if (iconSet.containsId(categoryId)) {
                            return this.createIcon(categoryId);
                        }
                    }
                } else if (iconSet.containsId(categoryId)) {
                    return this.createIcon(categoryId);
                }
            }

            // The fallback is not cached, so each miss repeats the search.
            icon = DrawableKey.forDrawable(R.drawable.place);
        }

        return icon;
    }

    private synchronized DrawableKey createIcon(int categoryId) {
        DrawableKey icon;
        icon = DrawableKey.forLayered(categoryId, IconStoreKind.PLACE_CATEGORY);
        this.iconCache.put(categoryId, icon);

        return icon;
    }
}
