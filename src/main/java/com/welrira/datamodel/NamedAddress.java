/*
 * Named place whose coordinates come from a separately held location, while name, area and an
 * optional address structure go to and from a property bag. toBag leaves the location out, so a
 * reader such as Position must supply it again. Equality and hashing use location, name and area;
 * getTokens feeds the token comparison in Position.covers.
 */
package com.welrira.datamodel;

import java.util.Collection;
import java.util.LinkedHashSet;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.AddressStructure;
import com.welrira.utils.StringUtils;

public final class NamedAddress extends GeoPointBase implements AreaLabeled, PropertyBagProvider {

    public transient FixedPointLocation location;

    private final String area;

    private final String name;

    public final AddressStructure addressStructure;

    @Override
    public final Object clone() {
        return copy();
    }

    public NamedAddress(FixedPointLocation location, PropertyBag bag) {
        // Refused here because every coordinate getter, equals and hashCode read the location
        // without a check.
        if (location == null) throw new NullPointerException();
        this.location = location;
        name = bag.getString("name");
        area = bag.getString("area");
        final PropertyBag addressStructureBag = bag.getBag("address.structure");
        addressStructure = AddressStructure.fromStorage(addressStructureBag);
    }

    private NamedAddress(NamedAddress o) {
        // A copy gets its own location and structure objects rather than the original's
        // references; the strings are shared.
        location = o.location == null ? null : new FixedPointLocation(o.location);
        name = o.name;
        area = o.area;
        addressStructure = o.addressStructure != null ? new AddressStructure(o.addressStructure) : null;
    }

    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("name", name);
        bag.putObject("area", area);
        bag.putObject("address.structure", addressStructure);
        return bag;
    }

    @Override
    public final String getText() {
        return name;
    }

    @Override
    public final String getArea() {
        return area;
    }

    @Override
    public final String getDescription() {
        // An empty area adds nothing: name Harbor Rd with area "" gives Harbor Rd, and with area
        // Bergen gives Harbor Rd, Bergen.
        return name + (area.length() == 0 ? "" : ", " + area);
    }

    @Override
    public final double getLatitude() {
        return location.getLatitude();
    }

    @Override
    public final double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public final GeoLocation copy() {
        return new NamedAddress(this);
    }

    @Override
    public final int hashCode() {
        // Folds in exactly the fields equals compares, so equal addresses hash alike.
        int h = 31 + location.hashCode();
        h = h * 31 + name.hashCode();
        h = h * 31 + area.hashCode();
        return h;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof NamedAddress) {
            final NamedAddress o = (NamedAddress) obj;
            // addressStructure is left out of equality and hash code, so equal addresses can
            // still differ in structure.
            return location.equals(o.location)
                    && name.equals(o.name)
                    && area.equals(o.area);
        }
        return false;
    }

    final Collection<String> getTokens() {
        // Both strings are broken at commas and trimmed; the linked set drops repeats but keeps
        // first-seen order, so name "Main St, Springfield" with area "Springfield, IL" yields Main
        // St, Springfield, IL.
        final Collection<String> tokens = new LinkedHashSet<>();
        for (String token : StringUtils.split(name, ','))
            tokens.add(token.trim());
        for (String token : StringUtils.split(area, ','))
            tokens.add(token.trim());
        return tokens;
    }
}
