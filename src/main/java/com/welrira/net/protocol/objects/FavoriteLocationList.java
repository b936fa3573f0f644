/*
 * A fixed-size collection of favorites that is stored in a PropertyBag as a bag array under the
 * "locations" key. fromStorage rebuilds it through FavoriteLocation.fromStorageArray, and toBag
 * writes it back with writeItems under the same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class FavoriteLocationList extends FixedArrayCollection<FavoriteLocation> {
	
	private static final String KEY_LOCATIONS = "locations";

	/**
	 * Starts from a zero-length array, so the list is empty but its array is never null.
	 */
	public FavoriteLocationList() {
		this(new FavoriteLocation[0]);
	} 
	
	public FavoriteLocationList(FavoriteLocation[] items) {
		super(items);
	}
	
	/**
	 * When the bag has no "locations" entry, fromStorageArray returns null and that null goes on
	 * to the array constructor.
	 */
	private FavoriteLocationList(PropertyBag bag) {
		this(FavoriteLocation.fromStorageArray(bag.getBags(KEY_LOCATIONS)));
	}
	
	public static FavoriteLocationList fromStorage(final BagHolder holder) {
        return holder != null ? new FavoriteLocationList(holder.getBag()) : null;
	}
	
	@Override
	public final PropertyBag toBag() {
        return this.writeItems(new PropertyBag(), KEY_LOCATIONS);
    }   	
}
