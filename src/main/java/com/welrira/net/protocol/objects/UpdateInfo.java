/*
 * Carries an update's url and description text, read from a property bag and written back with the
 * description under a shorter key; toString prints both.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class UpdateInfo implements PropertyBagProvider {

    public final String url;
    public final String description;

    public UpdateInfo(PropertyBag bag) {
        this.url = bag.getString("url");
        this.description = bag.getString("desc");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("url", this.url);
        bag.putObject("desc", this.description);
        return bag;
    }

    @Override
    public final String toString() {
        // A null field prints as the text null.
        return "UpdateInfo[url=" + this.url + " ,description=" + this.description + "]";
    }
}
