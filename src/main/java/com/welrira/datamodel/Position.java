/*
 * Holds a fixed-point location, an optional named address for it and an optional integer
 * precision, saved to a property bag as the location's long key beside the address bag and the
 * precision. On load the address is rebuilt around that same restored point. getLocation prefers
 * the address, and covers decides whether one position takes in another.
 */
package com.welrira.datamodel;

import java.util.Collection;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class Position implements PropertyBagProvider {

    public static final Integer DEFAULT_PRECISION = 10 * 1000;
    public static final Integer NO_PRECISION = 0;
    private final FixedPointLocation point;
    private final NamedAddress address;
    public final Integer precision;

    public Position(FixedPointLocation point) {
        this(point, null);
    }

    private Position(FixedPointLocation point, Integer precision) {
        this(point, null, precision);
    }

    private Position(NamedAddress address, Integer precision) {
        this(FixedPointLocation.fromLocation(address), address, precision);
    }

    private Position(FixedPointLocation point, NamedAddress address, Integer precision) {
        // Every non-bag constructor ends here, so the kept point is whatever truncate((byte) 5)
        // returns, while the address keeps the location it was built with.
        this.point = point.truncate((byte) 5);
        this.address = address;
        this.precision = precision;
    }

    public Position(PropertyBag p) {
        // The bag path restores the key without truncating and passes this same point object to
        // the address, whose own bag holds no coordinates.
        point = FixedPointLocation.fromKey(p.getLong("location"));
        final PropertyBag addressBag = p.getBag("address");
        address = addressBag == null ? null : new NamedAddress(point, addressBag);
        precision = p.getInt("precision");
    }

    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putLong("location", point.toKey());
        bag.putBag("address", address);
        bag.putObject("precision", precision);
        return bag;
    }

    public final GeoLocation getLocation() {
        return address != null ? address : point;
    }

    @Override
    public final String toString() {
        return getLocation().toString();
    }

    @Override
    public final int hashCode() {
        int h = 31 + (address == null ? 0 : address.hashCode());
        h = h * 31 + point.hashCode();
        h = h * 31 + (precision == null ? 0 : precision.hashCode());
        return h;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Position))
            return false;
        final Position o = (Position) obj;
        // Identity covers the both-null and same-object cases before equals is tried, matching the
        // fields mixed into hashCode.
        return (address == o.address || (address != null && address.equals(o.address)))
                && point.equals(o.point)
                && (precision == o.precision || (precision != null && precision.equals(o.precision)));
    }

    public final boolean covers(Position location) {
        if (address != null) {
            // Compares against the address's own location, not the truncated point; a nearby
            // position with no address is covered.
            if (address.location.isNear(location.point)) {
                if (location.address == null) return true;
                final NamedAddress o = location.address;
                final Collection<String> a = address.getTokens();
                final Collection<String> b = o.getTokens();
                // Either token set may be the larger: Main St, Springfield, IL covers Springfield,
                // IL, and the reverse holds too.
                return a.containsAll(b) || b.containsAll(a);
            }
            return false;
        }
        return point.isNear(location.point);
    }

    public static Position withoutPrecision(Position position) {
        final GeoLocation l = position.getLocation();
        // Rebuilds from getLocation, so an address-backed position keeps its address and
        // recomputes its point from it; precision becomes 0 in both branches.
        return l instanceof FixedPointLocation ? new Position((FixedPointLocation) l, 0) :
                new Position((NamedAddress) l, 0);
    }

    public static Position fromStorage(BagHolder h) {
        // A null holder yields null.
        return h != null ? new Position(h.getBag()) : null;
    }
}
