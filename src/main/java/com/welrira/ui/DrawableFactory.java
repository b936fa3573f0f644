/*
 * Builds Drawables from DrawableKeys by dispatching on the key type: plain resources, SVG path
 * strings stored as string resources, and layered images from the place category icon store.
 * Parsed paths are cached by resource id for as long as the factory lives, and every other lookup
 * is delegated to the icon store.
 */
package com.welrira.ui;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.SparseArray;

import com.welrira.places.PlaceCategoryIconStore;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconSet;
import com.welrira.ui.graphics.icons.IconStoreKind;

public final class DrawableFactory {
	public final PlaceCategoryIconStore iconStore;
	private final Resources resources;
	private final SparseArray<Path> pathCache;

	public DrawableFactory(Resources resources, PlaceCategoryIconStore iconStore) {
		this.resources = resources;
		this.iconStore = iconStore;
		this.pathCache = new SparseArray<Path>();
	}
	
	public final Drawable createDrawable(DrawableKey key) {
		switch (key.type) {
			case RESOURCE_DRAWABLE:
				return resources.getDrawable(key.resourceId);
			case RESOURCE_VECTOR:
				int id = key.resourceId;
				Path path = pathCache.get(id);
				if (path == null) {
					// Each id is parsed once. Later keys with the same id reuse the cached path,
					// but each one gets its own PathShape built with that key's width and height.
					pathCache.put(id, path = SvgPathParser.parse(resources.getString(id)));
				}
				return new ShapeDrawable(new PathShape(path, key.width, key.height));
			case LAYERED_IMAGE:
 				// Place category keys are first resolved again through the icon store, so the kind
 				// and id of the resulting key are what gets drawn.
 				if (key.kind == IconStoreKind.PLACE_CATEGORY)
					key = keyForResource(key.resourceId);
                return iconStore.getDrawable(key.kind, key.resourceId);
			default:
				// Any other key type is rejected.
				throw new IllegalArgumentException();
		}
	}

	public final DrawableKey keyForResource(int id) {
		return this.iconStore.resolveIcon(id);
	}
	
	public final IconSet iconsFor(final IconStoreKind kind) {
		return this.iconStore.getIconSet(kind);
	}
}
