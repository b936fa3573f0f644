/*
 * Serves drawables for an array of lane markers. For index i, it loads the resource markers[i].id
 * and uses markers[i].ratio and markers[i].width as the x and y offsets.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welrira.ui.LaneMarker;

final class ResourceDrawableSet extends DrawableSet {

    private final Resources resources;
    private final LaneMarker[] markers;

    ResourceDrawableSet(Resources resources, LaneMarker[] markers) {
        // The base offsets are zero because each index supplies its own offsets through the
        // overrides below.
        super(0.0f, 0.0f);
        this.resources = resources;
        this.markers = markers;
    }

    @Override
    protected final Drawable getDrawable(int index) {
        // Each call loads the drawable from Resources again. The index must be below getCount, or
        // the array access throws.
        return this.resources.getDrawable(this.getResourceId(index));
    }

    @Override
    protected final float getOffsetX(int index) {
        return this.markers[index].ratio;
    }

    @Override
    protected final float getOffsetY(int index) {
        return this.markers[index].width;
    }

    @Override
    public final int getResourceId(int index) {
        return this.markers[index].id;
    }

    @Override
    public final int getCount() {
        return this.markers.length;
    }
}
