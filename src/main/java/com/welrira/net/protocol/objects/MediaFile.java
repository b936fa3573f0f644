/*
 * Name and byte payload read from a property bag, written back unchanged by toBag and compared by
 * value in equals.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.utils.GeoUtils;
import java.util.Arrays;

/**
 * Named icon with raw bytes; either may be null.
 */
public final class MediaFile implements PropertyBagProvider {
    public final String name;
    public final byte[] data;
    
    public MediaFile(PropertyBag obj) {
        this.name = obj.getString("name");
        // Keeps the array returned by getBytes without copying it.
        this.data = obj.getBytes("data");
    }
    
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		// putObject is used for both fields, so a null name or data is written back as null.
		bag.putObject("name", this.name);
		bag.putObject("data", this.data);
		return bag;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof MediaFile)) return false;
		MediaFile other = (MediaFile) obj;
		if (!GeoUtils.equalsNullSafe(this.name, other.name)) return false;
		// The bytes are compared by content. No matching hashCode is defined.
		if (!Arrays.equals(this.data, other.data)) return false;
		return true;
	}
}
