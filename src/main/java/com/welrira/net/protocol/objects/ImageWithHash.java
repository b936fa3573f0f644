package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * An image paired with its reference; either part may be null.
 */
public final class ImageWithHash implements PropertyBagProvider {
    public final RawImage image;
    public final ContentHash hash;

    private ImageWithHash() {
        image = null;
        hash = null;
    }

    public ImageWithHash(RawImage image, ContentHash hash) {
        this.image = image;
        this.hash = hash;
    }

    public ImageWithHash(PropertyBag bag) {
        // Both parts go through null-tolerant factories, so a missing sub-bag leaves the field
        // null.
        image = RawImage.from(bag.getBag("image"));
        hash = ContentHash.fromStorage(bag.getBag("hash"));
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("image", image);
        bag.putObject("hash", hash);
        return bag;
    }
}
