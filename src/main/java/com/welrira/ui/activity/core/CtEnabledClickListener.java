/*
 * Dialog click listener that holds an activity and a fixed boolean. Any button press passes that
 * boolean to the activity's notifyMyCtEnabled.
 */
package com.welrira.ui.activity.core;

import android.content.DialogInterface;

final class CtEnabledClickListener implements DialogInterface.OnClickListener {
	private final BaseActivity owner;
	private final boolean enabled;

	public final void onClick(DialogInterface dialog, int which) {
		this.owner.notifyMyCtEnabled(this.enabled);
	}

	CtEnabledClickListener(BaseActivity owner, boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}
}
