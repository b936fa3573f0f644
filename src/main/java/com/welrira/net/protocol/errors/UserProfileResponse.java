/*
 * Packet whose root record may carry a "profile" bag, which getProfile wraps in a UserProfile or
 * reports as null.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.UserProfile;

public class UserProfileResponse extends Packet
{
    public UserProfileResponse()
    {
        super(131106);
    }

    /**
     * Looks up the "profile" bag twice: once to test for null and once to build the UserProfile.
     */
    public final UserProfile getProfile()
    {
        return getRootRecord().getBag("profile") == null?null:new UserProfile(getRootRecord().getBag("profile"));
    }
}
