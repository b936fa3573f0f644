/*
 * Holds raw image bytes with the image's width and height, stored in a property bag under
 * "raw.data", "width" and "height".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public class RawImage implements PropertyBagProvider {
    public final byte[] rawData;
    public final int width;
    public final int height;

    /**
     * Private, so instances can only be created through from, which returns null for a null
     * holder.
     */
    private RawImage(PropertyBag bag) {
        rawData = bag.getBytes("raw.data");
        width = bag.getInt("width");
        height = bag.getInt("height");
    }

    /**
     * Declared final, so a subclass cannot change the keys the private constructor reads back.
     */
    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("raw.data", rawData);
        bag.putInt("height", height);
        bag.putInt("width", width);
        return bag;
    }

    public static RawImage from(BagHolder src) {
        return src != null ? new RawImage(src.getBag()) : null;
    }
}
