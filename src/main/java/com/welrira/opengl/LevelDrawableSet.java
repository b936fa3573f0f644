/*
 * Presents one Drawable as several images by switching its level. Index i selects levels[i], and
 * that level also serves as the resource id.
 */
package com.welrira.opengl;

import android.graphics.drawable.Drawable;

final class LevelDrawableSet extends DrawableSet {

    private final Drawable drawable;
    private final int[] levels;

    LevelDrawableSet(Drawable drawable, int[] levels) {
        super(0.5f, 0.5f);
        this.drawable = drawable;
        this.levels = levels;
    }

    @Override
    protected final Drawable getDrawable(int index) {
        // The same Drawable instance comes back for every index, so it must be used before another
        // index is requested.
        this.drawable.setLevel(this.levels[index]);
        return this.drawable;
    }

    @Override
    public final int getResourceId(int index) {
        return this.levels[index];
    }

    @Override
    public final int getCount() {
        return this.levels.length;
    }
}
