/*
 * Search item with a location, a distance and an optional group id, layered on SearchItem through
 * a nested super bag. Equality and hashing extend the parent checks with location only; distance
 * and group id are not compared.
 */
package com.welrira.search.results;

import com.welrira.datamodel.Position;
import com.welrira.model.storage.PropertyBag;

public class SearchResult extends SearchItem {
    private Integer groupId;
    public final Position location;
    public final double distance;

    public SearchResult(PropertyBag bag) {
        super(bag.getBag("super"));
        this.groupId = bag.getInt("group.id");
        // Built from the location bag and written back with putObject.
        this.location = new Position(bag.getBag("location"));
        this.distance = bag.getDouble("distance").doubleValue();
    }

    @Override
    public PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("super", super.toBag());
        // Only written when present.
        if (this.groupId != null) {
            bag.putInt("group.id", this.groupId.intValue());
        }
        bag.putObject("location", this.location);
        bag.putDouble("distance", this.distance);
        return bag;
    }

    @Override
    public String toString() {
        return "SearchResult [getType()=" + this.type + ", groupId=" + this.groupId + ", location=" + this.location + ", distance=" + this.distance + ", name=" + this.name + "]";
    }

    @Override
    public int hashCode() {
        // Adds the location hash, or 0 for a null location, to the parent's hash.
        return (super.hashCode() * 31) + (this.location == null ? 0 : this.location.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SearchResult other = (SearchResult) obj;
        // A null location equals only another null location.
        if (this.location == null) {
            if (other.location != null) {
                return false;
            }
            return true;
        } else if (this.location.equals(other.location)) {
            return true;
        } else {
            return false;
        }
    }
}
