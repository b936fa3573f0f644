/*
 * Holds a five-part postal address as immutable strings and converts it to and from a PropertyBag.
 * It uses the same keys in both directions, so a toBag result can be fed back into the bag
 * constructor. fromStorage wraps that constructor so an absent bag yields null, and the copy
 * constructor shares the other instance's field references.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class AddressStructure implements PropertyBagProvider {
	final private String country;
	public final String city;
	final private String postCode;
	public final String street;
	public final String houseNumber;

	public AddressStructure(PropertyBag obj) {
		this.country = obj.getString("country");
		this.city = obj.getString("city");
		this.postCode = obj.getString("post.code");
		this.street = obj.getString("street");
		this.houseNumber = obj.getString("house.number");
	}
	
	public AddressStructure(AddressStructure that) {
		this.country = that.country;
		this.city = that.city;
		this.postCode = that.postCode;
		this.street = that.street;
		this.houseNumber = that.houseNumber;
	}

	/**
	 * Returns null for a null bag instead of calling getString on it.
	 */
	public static AddressStructure fromStorage(PropertyBag bag) {
		return bag == null ? null : new AddressStructure(bag);
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field folds in as result times 31 plus its hash, with null counting as 0, so an
		// all-null address hashes to 31^5 = 28629151.
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((houseNumber == null) ? 0 : houseNumber.hashCode());
		result = prime * result + ((postCode == null) ? 0 : postCode.hashCode());
		result = prime * result + ((street == null) ? 0 : street.hashCode());
		return result;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("country", this.country);
		bag.putObject("city", this.city);
		bag.putObject("post.code", this.postCode);
		bag.putObject("street", this.street);
		bag.putObject("house.number", this.houseNumber);
		return bag;
	}
	
	@Override
	public final String toString() {
		return "AddressStructure" +
			" [country=" + country +
			", city=" + city +
			", postCode=" + postCode +
			", street=" + street +
			", houseNumber=" + houseNumber + "]";
	}
}
