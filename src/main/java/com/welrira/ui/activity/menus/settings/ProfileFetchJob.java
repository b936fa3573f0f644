/*
 * Job that asks the Facebook SDK to fetch the profile for the current token, then returns the
 * SDK's current profile, which may be null.
 */
package com.welrira.ui.activity.menus.settings;

import com.facebook.Profile;
import com.welrira.jobs.CancelableJob;

public final class ProfileFetchJob extends CancelableJob<Profile> {
    @Override
    public final Profile perform() {
        Profile.fetchProfileForCurrentAccessToken();
        return Profile.getCurrentProfile();
    }
}
