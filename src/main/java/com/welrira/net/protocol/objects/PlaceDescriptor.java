/*
 * Identifies a place by name, type, optional identifier, category and Position, with optional
 * provider data, and converts it to and from a PropertyBag. The explicit constructor rejects a
 * null name or location, and hashCode and equals then dereference both directly. The bag
 * constructor performs no such check. Equality and hashing cover name, type, identifier, category
 * and location, but not the provider.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.Position;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PlaceDescriptor implements PropertyBagProvider {
	public final String name;
	
	final short placeType;
	
	/**
	 * identifier
	 */
	final Long identifier;
	
	/**
	 * Category
	 */
	public final int categoryId;
	
	/**
	 * Location
	 */
	public final Position location;
	
	public final CodeWithId provider;

	public PlaceDescriptor(String name, short placeType, Long identifier, int categoryId, Position location, CodeWithId provider) {
		// Failing here means objects built through this constructor cannot reach hashCode, equals
		// or covers with a null name or location.
		if (name == null || location == null) throw new NullPointerException();
		this.name = name;
		this.placeType = placeType;
		this.identifier = identifier;
		this.categoryId = categoryId;
		this.location = location;
		this.provider = provider;
	}
	
	public PlaceDescriptor(PropertyBag obj) {
		this.name = obj.getString("name");
		this.placeType = obj.getShort("place.type");
		this.identifier = obj.getLong("identifier");
		this.categoryId = obj.getInt("category.id");
		this.location = new Position(obj.getBag("location"));
		this.provider = CodeWithId.from(obj.getBag("place.provider.data"));		
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("name", name);
		bag.putShort("place.type", placeType);
		// The identifier key is written only when present, matching the nullable Long that getLong
		// reads back.
		if (identifier != null) bag.putLong("identifier", identifier);
		bag.putInt("category.id", categoryId);
		bag.putObject("location", location);
		bag.putBag("place.provider.data", provider);
		return bag;
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Name and location are hashed without null checks, so both must be set.
		result = prime * result + name.hashCode();
		result = prime * result + placeType;
		result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
		result = prime * result + categoryId;
		result = prime * result + location.hashCode();
		return result;
	}
		
	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PlaceDescriptor)) return false;
		PlaceDescriptor e = (PlaceDescriptor) o;
		return
			name.equals(e.name) &&
			(placeType == e.placeType) &&
			((identifier == e.identifier) || (identifier != null && identifier.equals(e.identifier))) &&
			(categoryId == e.categoryId) &&
			location.equals(e.location);
	}

	/**
	 * Hands the containment test entirely to the location's own covers method.
	 */
	public final boolean covers(Position position) {
		return this.location.covers(position);
	}
	
	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(name);
		buffer.append(", pt=").append(this.placeType);
		if (this.identifier != null) {
			buffer.append(", id=").append(this.identifier);
		}
		buffer.append(", c=").append(this.categoryId);
		buffer.append(", l=").append(this.location);
		return buffer.toString();
	}
	
   	/**
   	 * Builds from the holder's bag, giving null for a null holder.
   	 */
   	public static PlaceDescriptor fromStorage(BagHolder holder) {
   		return holder != null ? new PlaceDescriptor(holder.getBag()) : null;
   	}
}
