/*
 * Holds the descriptive fields of a point of interest: name, category id, contact details, address
 * parts and position. They are set once through the constructor and written to a property bag by
 * toBag. No constructor here reads a bag. The fields are protected, so subclasses can read them.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.Position;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public class PoiDescriptor implements PropertyBagProvider {
	
	protected final String name;
	protected final Integer categoryId;
	protected final String openingHours;
	protected final String phone;
	protected final String webPage;
	protected final String email;
	protected final String description;
	protected final String city;
	protected final String street;
	protected final String houseNumber;
	protected final Position location;
	
	/**
	 * Takes every field by position. Several neighbouring parameters are Strings, so swapping two
	 * arguments such as city and street still compiles and stores the values under the wrong keys.
	 */
	public PoiDescriptor(final String name, final Integer categoryId, final String openingHours, final String phone, final String webPage, final String email, final String description, final String city, final String street, final String houseNumber, final Position location) {
		this.name = name;
		this.categoryId = categoryId;
		this.openingHours = openingHours;
		this.phone = phone;
		this.webPage = webPage;
		this.email = email;
		this.description = description;
		this.city = city;
		this.street = street;
		this.houseNumber = houseNumber;
		this.location = location;
	}

    /**
     * Keys use dotted lower case: for example, categoryId goes under "category.id" and houseNumber
     * under "house.number". The location is put as an object.
     */
    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("name", name);
        bag.putObject("category.id", categoryId);
        bag.putObject("opening.hours", openingHours);
        bag.putObject("phone", phone);
        bag.putObject("web.page",webPage);
        bag.putObject("email", email);
        bag.putObject("description", description);
        bag.putObject("city", city);
        bag.putObject("street", street);
        bag.putObject("house.number", houseNumber);
        bag.putObject("location", location);
        return bag;
    }

    /**
     * Lists every field, including null ones, which print as "null".
     */
    @Override
	public String toString() {
		return "PoiDescriptor [name=" + name + ", categoryId=" + categoryId + ", openingHours=" + openingHours + ", phone=" + phone + ", webPage=" + webPage + ", email=" + email + ", description=" + description
				+ ", city=" + city + ", street=" + street + ", houseNumber=" + houseNumber + ", location=" + location + "]";
	}
	
}
