/*
 * Holds two optional Boolean permission flags that are read from a PropertyBag and written back
 * only for the flags that are set.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class UserPermissions implements PropertyBagProvider {

	public final Boolean canThrowExceptions;
	
	private final Boolean canEditSpeedLimits;
	
	/**
	 * Either flag may come back null from getBoolean, which toBag treats as unset.
	 */
	public UserPermissions(PropertyBag source) {
		this.canThrowExceptions = source.getBoolean("can.throw.exceptions");
		this.canEditSpeedLimits = source.getBoolean("can.edit.speed.limits");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag result = new PropertyBag();
		// A null flag is left out of the bag instead of being written as false, so a flag missing
		// on read stays missing on write.
		if (this.canThrowExceptions != null) {
			result.putBoolean("can.throw.exceptions", this.canThrowExceptions.booleanValue());
		}
		if (this.canEditSpeedLimits != null) {
			result.putBoolean("can.edit.speed.limits", this.canEditSpeedLimits.booleanValue());
		}
		return result;
	}
}
