/*
 * Wraps a single optional mall parking flag: the Boolean stays null when the bag lacks it, and
 * toBag writes it back unchanged.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class MallParking implements PropertyBagProvider {
    public final Boolean mallParking;

	public MallParking(PropertyBag obj) {
		this.mallParking = obj.getBoolean("mall.parking");
    }	
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("mall.parking", this.mallParking);
		return bag;
	}
}
