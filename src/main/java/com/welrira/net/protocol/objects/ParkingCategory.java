/*
 * Pairs a category id with a payable flag, both possibly null. Instances are only built from
 * stored bags through parseArray and are written back under "id" and "payable".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ParkingCategory implements PropertyBagProvider {
    public final Integer id;
    public final Boolean payable;

    /**
     * Private, so parseArray is the only way to create a category.
     */
    private ParkingCategory(PropertyBag bag) {
        this.id = bag.getInt("id");
        this.payable = bag.getBoolean("payable");
    }

    /**
     * A null array returns null; otherwise each bag becomes one category at the same index, and a
     * null element throws because the constructor calls methods on it.
     */
    public static ParkingCategory[] parseArray(PropertyBag[] bags) {
        if (bags == null) {
            return null;
        }
        ParkingCategory[] categories = new ParkingCategory[bags.length];
        for (int i = 0; i < bags.length; i++) {
            categories[i] = new ParkingCategory(bags[i]);
        }
        return categories;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("id", this.id);
        bag.putObject("payable", this.payable);
        return bag;
    }

    @Override
    public final String toString() {
        return "ParkingCategory [id=" + this.id + ", payable=" + this.payable + "]";
    }
}
