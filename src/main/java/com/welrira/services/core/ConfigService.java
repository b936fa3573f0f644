/*
 * Persists one ImageWithHash as the store's state; it is restored from a PropertyBag at
 * construction and replaced wholesale by replace(), which then notifies listeners.
 */
package com.welrira.services.core;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.ImageWithHash;
import com.welrira.net.protocol.objects.RawImage;

public final class ConfigService extends RouteStore {

    public ImageWithHash storage;

    public ConfigService(StoreListener listener, PropertyBag storage) {
        super(listener);
        this.storage = new ImageWithHash(storage);
    }

    public final void replace(RawImage newImage, ContentHash newRef) {
        // A new object is built rather than the old one mutated, so currentState() returns the
        // replacement after this call.
        this.storage = new ImageWithHash(newImage, newRef);
        this.notifyChanged();
    }

    @Override
    public final PropertyBag.PropertyBagProvider currentState() {
        return this.storage;
    }
}
