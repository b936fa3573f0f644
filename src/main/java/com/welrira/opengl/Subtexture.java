/*
 * Describes a rectangular region of an atlas texture in normalized coordinates and maps local 0..1
 * coordinates into it. It also round-trips through a PropertyBag under the keys origin.x,
 * origin.y, width and height.
 */
package com.welrira.opengl;

import com.welrira.MathUtils;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

class Subtexture implements PropertyBag.PropertyBagProvider {

    private final float originX;
    private final float originY;
    final float width;
    final float height;

    Subtexture(float originX, float originY, float width, float height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    protected Subtexture(PropertyBag bag) {
        this(bag.getFloat("origin.x"), bag.getFloat("origin.y"), bag.getFloat("width"), bag.getFloat("height"));
    }

    /**
     * A null array yields null. Any null element throws NullPointerException, after the earlier
     * entries have already been converted.
     */
    static Subtexture[] fromArray(PropertyBag[] bags) {
        Subtexture[] result = null;
        if (bags != null) {
            result = new Subtexture[bags.length];
            for (int i = 0; i < result.length; i++) {
                BagHolder holder = bags[i];
                Subtexture subline = result[i] = holder != null ? new Subtexture(holder.getBag()) : null;
                if (subline == null) {
                    throw new NullPointerException();
                }
            }
        }
        return result;
    }

    public PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putFloat("origin.x", originX);
        bag.putFloat("origin.y", originY);
        bag.putFloat("width", width);
        bag.putFloat("height", height);
        return bag;
    }

    /**
     * Maps u linearly into the region and clamps the result to 0..1. For example, origin 0.25 and
     * width 0.5 give toU(0.2) = 0.35, while toU(3) = 1.75 is clamped to 1.
     */
    final float toU(float u) {
        return MathUtils.clamp(originX + width * u, 0f, 1f);
    }

    /**
     * Applies the same mapping as toU on the vertical axis.
     */
    final float toV(float v) {
        return MathUtils.clamp(originY + height * v, 0f, 1f);
    }
}
