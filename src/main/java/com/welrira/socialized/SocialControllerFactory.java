/*
 * Picks the controller for the current build flavor: PLAY gets the nickname-query variant, and
 * every other flavor gets the base controller built on FilteredJob.
 */
package com.welrira.socialized;

import com.welrira.Flavor;
import com.welrira.ui.activity.core.BaseActivity;

public final class SocialControllerFactory {
	public static SocialController create(final BaseActivity activity, final SocialCallback callback) {
		switch (Flavor.getCurrent()) {
			case PLAY:
				return new NicknameSocialController(activity, callback);
			default:
				return new SocialController(activity, callback);
		}
	}
}
