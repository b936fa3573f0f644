/*
 * Groups three message variants read by key from a property bag and written back under the same
 * keys; construction goes only through fromStorage.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public class MessageSet implements PropertyBagProvider {

    public final String htmlMsg;
    public final String notifyMsg;
    public final String vagueMsg;

    private MessageSet(PropertyBag bag) {
        htmlMsg = bag.getString("html.msg");
        notifyMsg = bag.getString("notify.msg");
        vagueMsg = bag.getString("vague.msg");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("html.msg", htmlMsg);
        bag.putObject("notify.msg", notifyMsg);
        bag.putObject("vague.msg", vagueMsg);
        return bag;
    }

    /**
     * A null bag yields null, so callers must handle a missing message set themselves.
     */
    public static MessageSet fromStorage(PropertyBag bag) {
        if (bag == null) {
            return null;
        }

        return new MessageSet(bag);
    }
}
