/*
 * Reads packet type 0x20020: "total.points" as a long, "user.level" as a string, "sections" as
 * EntryGroup objects, a ShareContent from "facebook.post" and a "timestamp" turned into a Date.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.EntryGroup;
import com.welrira.net.protocol.objects.ShareContent;

import java.util.Date;

public class ProfileResponse extends Packet {
    public ProfileResponse() {
        // Passes this message's type code to Packet; each response class in this package uses
        // its own code.
        super(0x20020);
    }

    public final long getTotalPoints() {
        return this.getRootRecord().getLong("total.points");
    }

    public final String getUserLevel() {
        return this.getRootRecord().getString("user.level");
    }

    public final EntryGroup[] getSections() {
        PropertyBag[] bags = this.getRootRecord().getBags("sections");
        // Sizes the result from bags directly, so "sections" must be present; each bag maps to one
        // EntryGroup at the same index.
        EntryGroup[] result = new EntryGroup[bags.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new EntryGroup(bags[i]);
        }
        return result;
    }

    public final ShareContent getFacebookPost() {
        return ShareContent.fromStorage(this.getRootRecord().getBag("facebook.post"));
    }

    public final Date getTimestamp() {
        Long time = this.getRootRecord().getLong("timestamp");
        // A missing timestamp gives null; otherwise the value is taken as milliseconds since the
        // epoch, so 1000 becomes one second after it.
        return time != null ? new Date(time.longValue()) : null;
    }
}
