/*
 * Immutable pair of an int id and a name, stored under "id" and "name", with equality on both
 * fields and a helper that rebuilds an array of them from stored bags.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class Identifier implements PropertyBagProvider {
    public final int id;
    public final String name;

    /**
     * Only this constructor rejects a null name; the bag constructor copies whatever the bag
     * returns, which is why hashCode and equals still handle null.
     */
    public Identifier(int id, String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        this.id = id;
        this.name = name;
    }

    private Identifier(PropertyBag bag) {
        this.id = bag.getInt("id");
        this.name = bag.getString("name");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("id", this.id);
        bag.putObject("name", this.name);
        return bag;
    }

    @Override
    public final int hashCode() {
        int i;
        // The hash is (id + 31) * 31 plus the name's hash; for example id 1 with a null name gives
        // 32 * 31 = 992.
        int i3 = (this.id + 31) * 31;
        if (this.name != null) {
            i = this.name.hashCode();
        } else {
            i = 0;
        }
        return i3 + i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so only another Identifier can be equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Identifier identifier = (Identifier) obj;
        if (this.id != identifier.id) {
            return false;
        }
        if (this.name == null) {
            if (identifier.name != null) {
                return false;
            }
        } else if (!this.name.equals(identifier.name)) {
            return false;
        }
        return true;
    }

    /**
     * A null array returns null, not an empty array; otherwise each bag becomes one Identifier at
     * the same index.
     */
    public static Identifier[] fromStorageArray(PropertyBag[] bags) {
        if (bags == null) {
            return null;
        }
        Identifier[] ids = new Identifier[bags.length];
        for (int i = 0; i < ids.length; i++) {
            int i2 = i;
            ids[i2] = new Identifier(bags[i2]);
        }
        return ids;
    }
}
