/*
 * Search item for a group of places, read from and written to a PropertyBag with the SearchItem
 * part nested under the super key. Its two icon ids are optional and written only when set.
 */
package com.welrira.search.results;

import com.welrira.model.storage.PropertyBag;

public final class PlaceGroup extends SearchItem {
    private int groupId;
    public final Integer groupIconId;
    public final Integer additionalIconId;

    public PlaceGroup(PropertyBag bag) {
        super(bag.getBag("super"));
        // The id is unboxed at once, while the icon ids stay as Integer and may be null.
        groupId = bag.getInt("id").intValue();
        groupIconId = bag.getInt("icon.id");
        additionalIconId = bag.getInt("adt.icon.id");
    }

    @Override
    public PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("super", super.toBag());
        // Keys match those the constructor reads.
        bag.putInt("id", this.groupId);
        if (this.groupIconId != null) {
            bag.putInt("icon.id", this.groupIconId.intValue());
        }
        if (this.additionalIconId != null) {
            bag.putInt("adt.icon.id", this.additionalIconId.intValue());
        }
        return bag;
    }

    @Override
    public String toString() {
        return "Group [getType()=" + this.type + ", groupId=" + this.groupId + ", groupName=" + this.name + ", groupIconId=" + this.groupIconId
                + ", additionalIconId=" + this.additionalIconId + "]";
    }
}
