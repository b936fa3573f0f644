/*
 * Holds a nickname, a date and a reason, read from and written to a property bag, with the date
 * stored as epoch milliseconds.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Date;

public final class UserFeedback implements PropertyBagProvider, Comparable {
    public final String nickname;
    public final Date date;
    public final String reason;

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with an object that is not a UserFeedback throws
        // ClassCastException.
        final UserFeedback oData = (UserFeedback) o;
        final long oT = oData.date.getTime();
        final long myT = this.date.getTime();
        return oT < myT ? -1 : oT == myT ? 0 : 1;
    }

    public UserFeedback(PropertyBag bag) {
        nickname = bag.getString("nickname");
        date = new Date(bag.getLong("date"));
        reason = bag.getString("reason");
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("nickname", nickname);
        bag.putLong("date", date.getTime());
        bag.putObject("reason", reason);
        return bag;
    }
}
