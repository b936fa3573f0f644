/*
 * Collects the parking lookup tables: categories, types, security levels and an int array of
 * unavailable category ids. The bag constructor parses each array through the element type's own
 * array helper, and toBag writes them back under the same keys. EMPTY holds zero-length arrays.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Arrays;

public final class PoiDescriptors implements PropertyBagProvider {

    /**
     * Built with non-null empty arrays, so code holding EMPTY can loop over each field without a
     * null check.
     */
    public static final PoiDescriptors EMPTY =
            new PoiDescriptors(new ParkingCategory[0], new ParkingType[0],
                    new SecurityLevel[0], new int[0]);

    public final ParkingCategory[] parkingCategories;
    public final ParkingType[] parkingTypes;
    public final SecurityLevel[] securityLevels;
    public final int[] unavailableCategories;

    private PoiDescriptors(final ParkingCategory[] parkingCategories,
            final ParkingType[] parkingTypes,
            final SecurityLevel[] securityLevels,
            final int[] unavailableCategories) {
        this.parkingCategories = parkingCategories;
        this.parkingTypes = parkingTypes;
        this.securityLevels = securityLevels;
        this.unavailableCategories = unavailableCategories;
    }

    /**
     * ParkingType.fromStorageArray returns null for a null bag array, so parkingTypes can be null
     * here, unlike in EMPTY.
     */
    public PoiDescriptors(PropertyBag bag) {
        this.parkingCategories = ParkingCategory.parseArray(bag
                .getBags("parking.categories"));
        this.parkingTypes = ParkingType.fromStorageArray(bag
                .getBags("parking.types"));
        this.securityLevels = SecurityLevel.fromArray(bag
                .getBags("parking.security.levels"));
        // The unavailable category ids are read as an int array and written back in toBag as one
        // object with putObject.
        this.unavailableCategories = bag.getInts("unavailable.categories");
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putBags("parking.categories", parkingCategories);
        bag.putBags("parking.types", parkingTypes);
        bag.putBags("parking.security.levels", securityLevels);
        bag.putObject("unavailable.categories", unavailableCategories);
        return bag;
    }

    /**
     * Arrays.toString prints each element, and prints "null" for a null array.
     */
    @Override
    public String toString() {
        return "PoiDescriptors [parkingCategories="
               + Arrays.toString(parkingCategories) + ", parkingTypes=" +
               Arrays.toString(parkingTypes) + ", securityLevels=" +
               Arrays.toString(securityLevels) + ", unavailableCategories=" +
               Arrays.toString(unavailableCategories) + "]+";
    }
}
