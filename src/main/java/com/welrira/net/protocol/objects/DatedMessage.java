/*
 * Holds a message text with the date it carries, reading and writing the date as a millisecond
 * timestamp in a property bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Date;

public final class DatedMessage implements PropertyBagProvider {

    public final String message;
    public final Date date;

    public DatedMessage(PropertyBag bag) {
        message = bag.getString("message");
        date = new Date(bag.getLong("date"));
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("message", message);
        // Dereferences date, which the bag constructor always sets to a non-null Date.
        bag.putLong("date", date.getTime());
        return bag;
    }
}
