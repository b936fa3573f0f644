/*
 * Serves drawables from Android resources by position. type indexes resourceIds directly, so valid
 * types run from 0 to getCount() - 1, and any other value throws ArrayIndexOutOfBoundsException.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

final class ResourceDrawables extends DrawableSet {
    private final Resources resources;
    private final int[] resourceIds;

    ResourceDrawables(Resources resources, int... resourceIds) {
        super(0.5f, 0.5f);
        this.resources = resources;
        this.resourceIds = resourceIds;
    }

    @Override
    protected final Drawable getDrawable(int type) {
        return resources.getDrawable(resourceIds[type]);
    }

    @Override
    public final int getResourceId(int type) {
        return resourceIds[type];
    }

    @Override
    public final int getCount() {
        return resourceIds.length;
    }
}
