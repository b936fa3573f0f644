/*
 * Pairs a parking type id with its name, read from and written to a property bag under "id" and
 * "name".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ParkingType implements PropertyBagProvider {

    public final Integer typeId;
    public final String typeName;

    private ParkingType(PropertyBag propertyBag) {
        this.typeId = propertyBag.getInt("id");
        this.typeName = propertyBag.getString("name");
    }

    /**
     * Maps each bag to a ParkingType in the same order, so three bags give a three-element array.
     * A null array returns null rather than an empty array, so callers must check for null.
     */
    public static ParkingType[] fromStorageArray(PropertyBag[] bag) {
        final ParkingType[] rv;
        if (bag == null) {
            rv = null;
        } else {
            rv = new ParkingType[bag.length];
            for (int i = 0; i < bag.length; ++i) {
                rv[i] = new ParkingType(bag[i]);
            }
        }
        return rv;
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("id", typeId);
        bag.putObject("name", typeName);
        return bag;
    }

    @Override
    public String toString() {
        return "ParkingType [id=" + typeId + ", name=" + typeName + "]";
    }
}
