/*
 * Search result for a place, restored from and saved to a PropertyBag with the parent SearchResult
 * state nested under the super key. It adds a place type, description, id, category, icon and
 * marker icon, font and highlight flags and provider data. Equality and hashing add only category
 * and place type to the parent's name, type, waypoint and location checks.
 */
package com.welrira.search.results;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.CodeWithId;

public class Place extends SearchResult {
    public final short placeType;
    private final String description;
    public final long id;
    public final int category;
    public final Integer iconId;
    public final String iconStore;
    public final Integer markerIconId;
    public final boolean boldFont;
    public final boolean highlight;
    public final CodeWithId providerData;

    public Place(PropertyBag bag) {
        super(bag.getBag("super"));
        // Required values are unboxed at once, while the icon ids stay as Integer so they can be
        // absent.
        this.placeType = bag.getShort("place.type").shortValue();
        this.description = bag.getString("description");
        this.id = bag.getLong("id").longValue();
        this.category = bag.getInt("category").intValue();
        this.iconId = bag.getInt("icon.id");
        this.iconStore = bag.getString("icon.store");
        this.markerIconId = bag.getInt("mrk.icon.id");
        this.boldFont = bag.getBoolean("bold.font").booleanValue();
        this.highlight = bag.getBoolean("highlight").booleanValue();
        // Read from a nested bag through CodeWithId.from and written back with putObject.
        this.providerData = CodeWithId.from(bag.getBag("place.provider.data"));
    }

    @Override
    public PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("super", super.toBag());
        bag.putShort("place.type", this.placeType);
        bag.putString("description", this.description);
        bag.putLong("id", this.id);
        bag.putInt("category", this.category);
        // The icon id and store are written only as a pair; if either is null, neither key is
        // written.
        if (!(this.iconId == null || this.iconStore == null)) {
            bag.putInt("icon.id", this.iconId.intValue());
            bag.putString("icon.store", this.iconStore);
        }
        if (this.markerIconId != null) {
            bag.putInt("mrk.icon.id", this.markerIconId.intValue());
        }
        bag.putBoolean("bold.font", this.boldFont);
        bag.putBoolean("highlight", this.highlight);
        bag.putObject("place.provider.data", this.providerData);
        return bag;
    }

    @Override
    public int hashCode() {
        // Builds on the parent hash: parent*31 + category, then *31 + placeType.
        return ((super.hashCode() * 31) + this.category) * 31 + this.placeType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Place other = (Place) obj;
        // Id, description, icons and flags are not compared, so places that differ only in those
        // fields are equal.
        if (this.category != other.category) {
            return false;
        }
        if (this.placeType != other.placeType) {
            return false;
        }
        return true;
    }
}
