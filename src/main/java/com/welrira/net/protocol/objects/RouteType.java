/*
 * A selectable route type with a name, optional description, numeric id, kind and waypoint limit,
 * converted between property bag and object; toBag writes the same keys the constructor reads, and
 * toString prints a bracketed summary that skips a null description.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class RouteType implements PropertyBag.PropertyBagProvider {
	
	final public String name;
	final private String desc;
	final public int identifier;
	final public int kind;
	public final int waypointLimit;
	
	/**
	 * identifier, kind and waypoint.limit are unboxed into int fields, so each lookup must return
	 * a value for construction to succeed.
	 */
	public RouteType(PropertyBag bag) {
		this.name = bag.getString("name");
		this.desc = bag.getString("desc");
		this.identifier = bag.getInt("identifier");
		this.kind = bag.getInt("kind");
		this.waypointLimit =bag.getInt("waypoint.limit");
	}
	
	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putObject("name", this.name);
		bag.putObject("desc", this.desc);
		bag.putInt("identifier", this.identifier);
		bag.putInt("kind", this.kind);
		bag.putInt("waypoint.limit", this.waypointLimit);
		return bag;
	}

	@Override
	public final String toString() {
		final StringBuffer buffer = new StringBuffer("RouteType [");
		buffer.append("name=").append(name);
		if (desc != null) {
			buffer.append(", desc=").append(desc);
		}
		buffer.append(", id=").append(identifier);
		buffer.append(", kind=").append(kind);
		buffer.append(", waypointLimit=").append(waypointLimit);
		buffer.append(']');
		return buffer.toString();
	}
}
