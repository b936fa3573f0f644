/*
 * Extends PoiDescriptor with parking details: type and security ids, a primary price, a place
 * count, an LPG restriction flag and width, height and weight limits. Instances are built only
 * from explicit values. toBag nests the parent's bag under "superclass" and writes the parking
 * fields beside it under dotted keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.Position;
import com.welrira.model.storage.PropertyBag;

public final class ParkingDescriptor extends PoiDescriptor {
    private final Boolean lpgRestrictions;
    private final Float maxHeight;
    private final Float maxWeight;
    private final Float maxWidth;
    private final Integer parkingTypeId;
    private final String primaryPrice;
    private final Integer places;
    private final Integer securityLevelId;

    public ParkingDescriptor(String name, Integer poiTypeId, String openingHours, String description, String city, String street, String houseNumber, Position location, Integer parkingTypeId, Integer securityLevelId, String primaryPrice, Integer places, Boolean lpgRestrictions, Float maxWidth, Float maxHeight, Float maxWeight) {
        // The three parent arguments between openingHours and description are always null here, so
        // a parking descriptor never sets them.
        super(name, poiTypeId, openingHours, null, null, null, description, city, street, houseNumber, location);
        this.parkingTypeId = parkingTypeId;
        this.securityLevelId = securityLevelId;
        this.primaryPrice = primaryPrice;
        this.places = places;
        this.lpgRestrictions = lpgRestrictions;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxWeight = maxWeight;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        // The parent's fields are nested under "superclass" rather than merged in. A reader must
        // unwrap that bag to get them, and parent keys cannot collide with the parking keys below.
        bag.putObject("superclass", super.toBag());
        // These dotted keys differ from the underscore keys ParkingAttributes uses for similar
        // data, so a bag from one class cannot be read with the other's keys.
        bag.putObject("parking.type.id", this.parkingTypeId);
        bag.putObject("security.level.id", this.securityLevelId);
        bag.putObject("primary.price", this.primaryPrice);
        bag.putObject("places", this.places);
        bag.putObject("lpg.restrictions", this.lpgRestrictions);
        bag.putObject("max.width", this.maxWidth);
        bag.putObject("max.height", this.maxHeight);
        bag.putObject("max.weight", this.maxWeight);
        return bag;
    }

    @Override
    public final String toString() {
        // Reads the inherited fields directly, so the output shows the parent's values, including
        // the three that the constructor always sets to null.
        return "ParkingDescriptor [name=" + this.name + ", categoryId=" + this.categoryId + ", openingHours=" + this.openingHours + ", phone=" + this.phone + ", webPage=" + this.webPage + ", email=" + this.email + ", description=" + this.description + ", city=" + this.city + ", street=" + this.street + ", houseNumber=" + this.houseNumber + ", location=" + this.location + ", parkingTypeId=" + this.parkingTypeId + ", securityLevelId=" + this.securityLevelId + ", primaryPrice=" + this.primaryPrice + ", places=" + this.places + ", lpgRestrictions=" + this.lpgRestrictions + ", maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ", maxWeight=" + this.maxWeight + "]";
    }
}
