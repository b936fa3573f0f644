/*
 * Shows dialogs through a priority gate and remembers only the last dialog it showed; a dialog
 * that loses the comparison is dropped, not queued.
 */
package com.welrira.ui.activity.map.dialogs;

import android.support.v4.app.FragmentManager;

public final class DialogManager {
	private DialogManagerInterface dialogManager;
	
	public final void showDialog(DialogManagerInterface newDialog, FragmentManager fragmentManager, String tag) {
		if (newDialog == null) {
			return;
		}

		// A visible dialog is only replaced by one of equal or higher priority.
		boolean show = true;
		if (dialogManager != null && dialogManager.isShowing()) {
			// Ordinals follow declaration order, so a showing HIGH (2) blocks a new MEDIUM (1),
			// and equal priorities replace each other.
			int currentPriority = dialogManager.getPriority().ordinal();
			int newPriority = newDialog.getPriority().ordinal();
			show = newPriority >= currentPriority;
		}
		
		if (show) {
			dialogManager = newDialog;
			newDialog.show(fragmentManager, tag);
		}
	}
}
