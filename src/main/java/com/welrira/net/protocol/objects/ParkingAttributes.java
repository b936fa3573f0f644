/*
 * Read-only set of optional attributes for a parking site: type, security and payment ids, prices,
 * opening hours, contact details, capacity, size and weight limits, and restriction flags. Each
 * field is a boxed type or a String, so any of them can be null. The no-argument constructor
 * builds an instance with every attribute null. The bag constructor and toBag use the same
 * nineteen underscore keys, so a value written by toBag is read back into the same field.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ParkingAttributes implements PropertyBagProvider {
    public final String comments;
    public final String email;
    public final Boolean lpgRestrictions;
    /**
     * Private with no accessor, so toBag and toString are the only ways this value leaves the
     * object.
     */
    private final Boolean isInside;
    public final Boolean motocycleRestrictions;
    public final Double maxHeight;
    public final Double maxWeight;
    public final Double maxWidth;
    public final String openingHours;
    public final String operator;
    public final String parkingTypeName;
    public final Integer parkingTypeId;
    public final Boolean payable;
    public final Integer paymentTypeId;
    public final Integer places;
    public final Integer placesForDisabled;
    public final String primaryPrice;
    public final String priceDetails;
    public final Integer securityLevelId;

    /**
     * Every field is set to null, which stands for an instance where nothing about the site is
     * known.
     */
    public ParkingAttributes() {
        this.securityLevelId = null;
        this.paymentTypeId = null;
        this.parkingTypeId = null;
        this.primaryPrice = null;
        this.priceDetails = null;
        this.openingHours = null;
        this.operator = null;
        this.email = null;
        this.comments = null;
        this.payable = null;
        this.places = null;
        this.placesForDisabled = null;
        this.maxWeight = null;
        this.maxHeight = null;
        this.maxWidth = null;
        this.lpgRestrictions = null;
        this.motocycleRestrictions = null;
        this.isInside = null;
        this.parkingTypeName = null;
    }

    /**
     * Each key read here matches a key toBag writes, field for field, so a bag produced by toBag
     * rebuilds an equivalent instance.
     */
    public ParkingAttributes(PropertyBag bag) {
        this.securityLevelId = bag.getInt("security_level_id");
        this.paymentTypeId = bag.getInt("payment_type_id");
        this.parkingTypeId = bag.getInt("parking_type_id");
        this.primaryPrice = bag.getString("primary_price");
        this.priceDetails = bag.getString("price_details");
        this.openingHours = bag.getString("opening_hours");
        this.operator = bag.getString("operator");
        this.email = bag.getString("email");
        this.comments = bag.getString("comments");
        this.payable = bag.getBoolean("payable");
        this.places = bag.getInt("places");
        this.placesForDisabled = bag.getInt("places_for_disabled");
        // Size and weight limits are held as Double here, while ParkingDescriptor holds its own
        // limits as Float.
        this.maxWeight = bag.getDouble("max_weight");
        this.maxHeight = bag.getDouble("max_height");
        this.maxWidth = bag.getDouble("max_width");
        this.lpgRestrictions = bag.getBoolean("lpg_restrictions");
        this.motocycleRestrictions = bag.getBoolean("motocycle_restrictions");
        this.isInside = bag.getBoolean("is_inside");
        this.parkingTypeName = bag.getString("parking_type_name");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        // Every field is written through putObject, including the numeric and boolean ones,
        // because all of them are boxed values that may be null.
        bag.putObject("security_level_id", this.securityLevelId);
        bag.putObject("payment_type_id", this.paymentTypeId);
        bag.putObject("parking_type_id", this.parkingTypeId);
        bag.putObject("primary_price", this.primaryPrice);
        bag.putObject("price_details", this.priceDetails);
        bag.putObject("opening_hours", this.openingHours);
        bag.putObject("operator", this.operator);
        bag.putObject("email", this.email);
        bag.putObject("comments", this.comments);
        bag.putObject("payable", this.payable);
        bag.putObject("places", this.places);
        bag.putObject("places_for_disabled", this.placesForDisabled);
        bag.putObject("max_weight", this.maxWeight);
        bag.putObject("max_height", this.maxHeight);
        bag.putObject("max_width", this.maxWidth);
        bag.putObject("lpg_restrictions", this.lpgRestrictions);
        bag.putObject("motocycle_restrictions", this.motocycleRestrictions);
        bag.putObject("is_inside", this.isInside);
        bag.putObject("parking_type_name", this.parkingTypeName);
        return bag;
    }

    @Override
    public final String toString() {
        // Lists payable after the size limits rather than in field order, and includes email and
        // comments along with every other field.
        return "ParkingAttributes [securityLevelId=" + this.securityLevelId + ", paymentTypeId=" + this.paymentTypeId + ", parkingTypeId=" + this.parkingTypeId + ", primaryPrice=" + this.primaryPrice + ", priceDetails=" + this.priceDetails + ", openingHours=" + this.openingHours + ", operator=" + this.operator + ", email=" + this.email + ", comments=" + this.comments + ", places=" + this.places + ", placesForDisabled=" + this.placesForDisabled + ", maxWeight=" + this.maxWeight + ", maxHeight=" + this.maxHeight + ", maxWidth=" + this.maxWidth + ", payable=" + this.payable + ", lpgRestrictions=" + this.lpgRestrictions + ", motocycleRestrictions=" + this.motocycleRestrictions + ", isInside=" + this.isInside + ", parkingTypeName=" + this.parkingTypeName + "]";
    }
}
