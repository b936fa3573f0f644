/*
 * Builds a request packet that may carry a user profile, stored as a nested bag under "profile".
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.UserProfile;

public final class UserProfileRequest extends Packet {

	public UserProfileRequest() {
		super(65570);
	}

	/**
	 * A null profile only fetches the stored one; otherwise the profile is saved.
	 */
	public UserProfileRequest(UserProfile profile) {
		this();
		this.getRootRecord().putBag("profile", profile);
	}

}
