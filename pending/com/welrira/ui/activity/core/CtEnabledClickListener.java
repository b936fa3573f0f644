package com.welrira.ui.activity.core;

import android.content.DialogInterface;

/**
 * Reports the enabled flag fixed at creation whichever button was pressed.
 */
final class CtEnabledClickListener implements DialogInterface.OnClickListener {
	private final BaseActivity$5 owner;
	private final boolean enabled;

	public final void onClick(DialogInterface dialog, int which) {
		this.owner.outer.notifyMyCtEnabled(this.enabled);
	}

	CtEnabledClickListener(BaseActivity$5 owner, boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}
}
