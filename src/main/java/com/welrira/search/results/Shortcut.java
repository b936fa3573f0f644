/*
 * Search shortcut pairing a label with a query and an optional icon, read from and written to a
 * PropertyBag. Unlike the search result types, it compares and hashes all four fields with
 * null-safe checks, and its toString joins them with '|'.
 */
package com.welrira.search.results;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.GeoUtils;

public final class Shortcut implements PropertyBag.PropertyBagProvider {
    public final String label;
    public final String query;
    public final Integer iconId;
    public final String iconStore;

    public Shortcut(PropertyBag bag) {
        this.label = bag.getString("label");
        this.query = bag.getString("query");
        this.iconId = bag.getInt("icon.id");
        this.iconStore = bag.getString("icon.store");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putString("label", this.label);
        bag.putString("query", this.query);
        // The icon id is written only when set, but the icon store is always written.
        if (this.iconId != null) {
            bag.putInt("icon.id", this.iconId.intValue());
        }
        bag.putString("icon.store", this.iconStore);
        return bag;
    }

    @Override
    public final String toString() {
        StringBuilder append = new StringBuilder().append(this.label).append("|").append(this.query).append("|");
        // Example: label Food, query q, icon 7, store s gives Food|q|7|s, and a null icon id gives
        // Food|q| with the store left out.
        String str = this.iconId != null ? this.iconId + "|" + this.iconStore : "";
        return append.append(str).toString();
    }

    @Override
    public final boolean equals(Object o) {
        // Starts true so the same reference returns true; the first differing field sets it to
        // false.
        boolean z = true;
        // Fields are compared with null-safe equality; hashCode uses the same fields.
        if (this != o) {
            if (o == null) {
                z = false;
            } else if (!(o instanceof Shortcut)) {
                z = false;
            } else {
                Shortcut other = (Shortcut) o;
                if (!GeoUtils.equalsNullSafe(this.label, other.label)) {
                    z = false;
                } else if (!GeoUtils.equalsNullSafe(this.query, other.query)) {
                    z = false;
                } else if (!GeoUtils.equalsNullSafe(this.iconId, other.iconId)) {
                    z = false;
                } else if (!GeoUtils.equalsNullSafe(this.iconStore, other.iconStore)) {
                    z = false;
                }
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // All four fields null give a hash of 0.
        int result = this.label != null ? this.label.hashCode() : 0;
        result = 31 * result + (this.query != null ? this.query.hashCode() : 0);
        result = 31 * result + (this.iconId != null ? this.iconId.hashCode() : 0);
        result = 31 * result + (this.iconStore != null ? this.iconStore.hashCode() : 0);
        return result;
    }
}
