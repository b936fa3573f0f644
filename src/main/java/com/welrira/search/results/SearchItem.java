/*
 * Base of search entries, holding a type string, a display name and an optional waypoint index,
 * each read from a PropertyBag and written back under the same keys. Subclasses nest this state
 * under the super key by calling super.toBag, and they build on its hashCode and equals.
 */
package com.welrira.search.results;

import com.welrira.model.storage.PropertyBag;

public abstract class SearchItem implements PropertyBag.PropertyBagProvider {
    /**
     * Package-private so the subclasses' toString methods can read it.
     */
    final String type;
    public final String name;
    public final Integer waypointIdx;

    public SearchItem(PropertyBag bag) {
        this.type = bag.getString("type");
        this.name = bag.getString("name");
        this.waypointIdx = bag.getInt("waypoint.idx");
    }

    @Override
    public PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putString("type", this.type);
        bag.putString("name", this.name);
        // Written only when set, so an absent index stays absent.
        if (this.waypointIdx != null) {
            bag.putInt("waypoint.idx", this.waypointIdx.intValue());
        }
        return bag;
    }

    @Override
    public int hashCode() {
        // Example: with name, type and waypoint all null, the hash is ((0+31)*31 + 0)*31 + 0 =
        // 29791.
        return (((((this.name == null ? 0 : this.name.hashCode()) + 31) * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31) + (this.waypointIdx == null ? 0 : this.waypointIdx.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact-class check means a subclass instance never equals a parent instance, which
        // keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SearchItem other = (SearchItem) obj;
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!this.type.equals(other.type)) {
            return false;
        }
        // A null waypoint index equals only another null one.
        if (this.waypointIdx == null) {
            if (other.waypointIdx == null) {
                z = true;
            }
            return z;
        } else if (this.waypointIdx.equals(other.waypointIdx)) {
            return true;
        } else {
            return false;
        }
    }
}
