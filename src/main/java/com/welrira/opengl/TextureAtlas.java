/*
 * Records where an atlas sits in its texture, as a pixel offset and size, together with its
 * subtextures. It converts to and from a PropertyBag using matching keys, storing the subtextures
 * as nested bags under subtextures and reading them back through Subtexture.fromArray.
 */
package com.welrira.opengl;

import com.welrira.model.storage.PropertyBag;

final class TextureAtlas implements PropertyBag.PropertyBagProvider {
    final int offsetX;
    final int offsetY;
    final int width;
    final int height;
    final Subtexture[] subtextures;

    TextureAtlas(int offsetX, int offsetY, int width, int height, Subtexture[] subtextures) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.subtextures = subtextures;
    }

    TextureAtlas(PropertyBag bag) {
        this(bag.getInt("offset.x"), bag.getInt("offset.y"), bag.getInt("width"), bag.getInt("height"),
                Subtexture.fromArray(bag.getBags("subtextures")));
    }

    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("offset.x", offsetX);
        bag.putInt("offset.y", offsetY);
        bag.putInt("width", width);
        bag.putInt("height", height);
        bag.putBags("subtextures", subtextures);
        return bag;
    }
}
