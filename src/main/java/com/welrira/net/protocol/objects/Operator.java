/*
 * Read-only operator record of a short id, a name and a market URL, loaded from a bag and written
 * back under "op.id", "name" and "market.url". equals and hashCode both use all three fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class Operator implements PropertyBagProvider {
    public final String marketUrl;
    public final String name;
    public final short opId;

    /**
     * Name and URL are copied as returned; equals and hashCode call methods on both, so both must
     * be non-null before an Operator is compared or hashed.
     */
    public Operator(PropertyBag bag) {
        this.opId = bag.getShort("op.id");
        this.name = bag.getString("name");
        this.marketUrl = bag.getString("market.url");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putShort("op.id", this.opId);
        bag.putObject("name", this.name);
        bag.putObject("market.url", this.marketUrl);
        return bag;
    }

    @Override
    public final boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            z = true;
        } else if (o == null) {
            z = false;
        } else if (getClass() != o.getClass()) {
            z = false;
        } else {
            Operator other = (Operator) o;
            if (this.opId != other.opId) {
                z = false;
            } else if (!this.name.equals(other.name)) {
                z = false;
            } else if (!this.marketUrl.equals(other.marketUrl)) {
                z = false;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // The hash is ((opId + 31) * 31 + name hash) * 31 + URL hash; with opId 0 the first part
        // is 31 * 31 = 961.
        return (((this.opId + 31) * 31) + this.name.hashCode()) * 31 + this.marketUrl.hashCode();
    }
}
