/*
 * Describes one voice with an id, name, description, locale, optional icon id, a free flag and an
 * optional purchase product, read from and written to a property bag. fromStorage maps a null
 * holder to null.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class VoiceInfo implements PropertyBagProvider {

    public final String id;
    public final String name;
    public final String description;
    public final String locale;
    public final Integer iconId;
    public final boolean free;
    public final PurchaseProduct servicePackage;

    public VoiceInfo(PropertyBag bag) {
        this.id = bag.getString("id");
        this.name = bag.getString("name");
        this.description = bag.getString("description");
        this.locale = bag.getString("locale");
        // Boxed, so toBag can tell a missing icon id from a set one.
        this.iconId = bag.getInt("icon.id");
        this.free = bag.getBoolean("free");
        // The package sub-bag is optional; without it servicePackage stays null.
        PropertyBag packageBag = bag.getBag("service.package");
        this.servicePackage = packageBag != null ? new PurchaseProduct(packageBag) : null;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("id", id);
        bag.putObject("name", name);
        bag.putObject("description", description);
        bag.putObject("locale", locale);
        // The icon key is written only when an id is set, so a round trip keeps it absent.
        if (iconId != null) {
            bag.putInt("icon.id", iconId);
        }
        bag.putBoolean("free", free);
        bag.putBag("service.package", servicePackage);
        return bag;
    }

    public static VoiceInfo fromStorage(BagHolder holder) {
        return holder != null ? new VoiceInfo(holder.getBag()) : null;
    }
}
