/*
 * Holds an array of short payment ids read from and written to a PropertyBag under "ids". Equality
 * and hashing compare the array contents, so two instances loaded from equal data compare equal.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Arrays;

public final class ParkingPayments implements PropertyBagProvider {
    public final short[] ids;

    public ParkingPayments(PropertyBag pb) {
        ids = pb.getShorts("ids");
    }

    @Override
    public PropertyBag toBag() {
        PropertyBag pb = new PropertyBag();
        pb.putObject("ids", this.ids);
        return pb;
    }

    @Override
    public int hashCode() {
        // Content-based hash that matches equals: 31 plus Arrays.hashCode of ids, so a null ids
        // array hashes to 31.
        int result = 31;
        return result + Arrays.hashCode(this.ids);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        ParkingPayments other = (ParkingPayments) obj;
        // Arrays.equals compares element by element and treats two null arrays as equal.
        if (!Arrays.equals(this.ids, other.ids)) { return false; }
        return true;
    }

    public static ParkingPayments[] parseAll(PropertyBag[] bags) {
        // A null bag array gives an empty result; each element must be non-null because the
        // constructor reads ids from it directly.
        int n = bags != null ? bags.length : 0;
        ParkingPayments[] parkingPayments = new ParkingPayments[n];
        for (int i = 0; i < n; i++) {
            parkingPayments[i] = new ParkingPayments(bags[i]);
        }
        return parkingPayments;
    }

}
