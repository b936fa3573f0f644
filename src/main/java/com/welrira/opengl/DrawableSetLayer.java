/*
 * Builds a PagedIconAtlas from one of three drawable sources: lane markers, plain resource ids, or
 * a single drawable switched by level. Every public constructor wraps its input in a DrawableSet
 * and hands it to the private constructor, which passes that set twice to the superclass along
 * with a new ScaledRectFactory.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welrira.ui.LaneMarker;

final class DrawableSetLayer extends PagedIconAtlas {

    public DrawableSetLayer(GlFactory factory, Resources resources, LaneMarker[] set) {
        this(factory, new ResourceDrawableSet(resources, set));
    }

    public DrawableSetLayer(GlFactory factory, Resources resources, int ... ids) {
        this(factory, new ResourceDrawables(resources, ids));
    }

    public DrawableSetLayer(GlFactory resources, Drawable set, int[] levels) {
        this(resources, new LevelDrawableSet(set, levels));
    }

    private DrawableSetLayer(GlFactory factory, DrawableSet set) {
        super(factory, set, new ScaledRectFactory(), set);
    }
}
