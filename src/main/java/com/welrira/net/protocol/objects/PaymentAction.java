/*
 * Describes a payment action by two short ids, a URL and an action string, converted to and from a
 * property bag. Equality covers all four fields, so instances can be compared or used as hash
 * keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PaymentAction implements PropertyBagProvider {
    public final short shortId;
    public final short opId;
    public final String url;
    public final String action;

    /**
     * The ids are read as shorts and written back with putShort, so the stored type stays the
     * same.
     */
    public PaymentAction(PropertyBag bag) {
        shortId = bag.getShort("id");
        opId = bag.getShort("op.id");
        url = bag.getString("url");
        action = bag.getString("action");
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putShort("id", shortId);
        bag.putShort("op.id", opId);
        bag.putObject("url", url);
        bag.putObject("action", action);
        return bag;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality requires the exact same class, not a subclass; it compares the ids by value and
        // the strings with equals.
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        final PaymentAction other = (PaymentAction) o;
        if (shortId != other.shortId) return false;
        if (opId != other.opId) return false;
        if (!url.equals(other.url)) return false;
        if (!action.equals(other.action)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 31 plus shortId and folds in each field with factor 31, so actions that are
        // equal under equals get the same hash. For example, shortId 1 and opId 2 give 32, then
        // 31*32+2 = 994 before the strings are added.
        int rv = 31 + shortId;
        rv = 31 * rv + opId;
        rv = 31 * rv + url.hashCode();
        rv = 31 * rv + action.hashCode();
        return rv;
    }
}
