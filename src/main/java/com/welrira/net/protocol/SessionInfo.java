/*
 * Holds two byte arrays taken from a PropertyBag; toBag stores them back under the same keys,
 * reversing the bag constructor.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public final class SessionInfo implements PropertyBag.PropertyBagProvider {
    final byte[] sessionId;
    final byte[] token;

    public SessionInfo(PropertyBag bag) {
        this.sessionId = bag.getBytes("session");
        this.token = bag.getBytes("");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("session", this.sessionId);
        bag.putObject("", this.token);
        return bag;
    }
}
