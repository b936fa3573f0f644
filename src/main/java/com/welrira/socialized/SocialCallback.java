/*
 * Callbacks through which SocialController reports query outcomes and progress; the same object
 * also serves as FilteredJob's filter.
 */
package com.welrira.socialized;

import com.welrira.jobs.FilteredJob;

public interface SocialCallback extends FilteredJob.Filter {
	public void onMessage(String key);
	public void onNicknamesLoaded(final String[] nicknames, String key, boolean isAccountExisting);
	public void onFinished();
	public void onDismissed();
}
