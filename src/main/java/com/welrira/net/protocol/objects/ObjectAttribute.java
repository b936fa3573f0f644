/*
 * Holds one typed attribute, made of an int type, a label, a value and an optional icon id. It is
 * read from a PropertyBag, written back by toBag, and compared by value over those same four
 * fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.logging.DebugLog;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.utils.GeoUtils;

public final class ObjectAttribute implements PropertyBagProvider {
	public final int type;
	public final String label;
	public final String value;
	private final Integer iconId;

	public ObjectAttribute(PropertyBag bag) {
		this.type = bag.getInt("type");
		this.label = bag.getString("label");
		this.value = bag.getString("value");

		// iconId is boxed so that an absent icon can stay null through a round trip.
		iconId = bag.getInt("icon.id");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putInt("type", type);
		// Label and icon id are written only when present, while value is put even when it is
		// null.
		if (label != null) {
			bag.putObject("label", label);
		}

		bag.putObject("value", value);
		if (iconId != null) {
			bag.putInt("icon.id", iconId);
		}

		return bag;
	}

	@Override
	public final String toString() {
		// Returns Object's default class-and-hash string rather than any field values.
		DebugLog.isEnabled();
		return super.toString();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ObjectAttribute)) {
			return false;
		}

		ObjectAttribute rhs = (ObjectAttribute) obj;
		return type == rhs.type &&
			GeoUtils.equalsNullSafe(label, rhs.label) &&
			GeoUtils.equalsNullSafe(value, rhs.value) &&
			GeoUtils.equalsNullSafe(iconId, rhs.iconId);
	}

	@Override
	public final int hashCode() {
		// Uses the usual multiply-by-31 combination over the fields that equals compares, with
		// null counting as 0. For example, type 2 with all three others null gives 2, 62, 1922,
		// then 59582.
		int result = type;
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		result = 31 * result + (iconId != null ? iconId.hashCode() : 0);
		return result;
	}
}
