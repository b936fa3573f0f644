/*
 * Type-131137 response carrying a list of UserFeedback entries, each built from one bag in the
 * "thanks" array.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.UserFeedback;

public class ThanksResponse extends Packet
{
    public ThanksResponse()
    {
        super(131137);
    }

    /**
     * Returns null, not an empty array, when "thanks" is absent, so callers must check for null.
     */
    public final UserFeedback[] getThanks()
    {
        PropertyBag[] bags = getRootRecord().getBags("thanks");
        // Stays null when the key is absent, and an empty array comes back only when the sender
        // sent zero bags.
        UserFeedback[] thanks = null;
        if (bags != null)
        {
            thanks = new UserFeedback[bags.length];
            // Builds one UserFeedback per bag, keeping the order the bags were received in.
            for (int i = 0; i < thanks.length; i++)
                thanks[i] = new UserFeedback(bags[i]);
        }
        return thanks;
    }
}
