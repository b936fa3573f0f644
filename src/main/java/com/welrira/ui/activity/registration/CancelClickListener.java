/*
 * Handles No on the trial-package prompt by dismissing the dialog and finishing the owning
 * activity.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private final BrandsWaitActivity owner;
	CancelClickListener(BrandsWaitActivity owner) {
		this.owner = owner;		
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.finish();
	}
}
