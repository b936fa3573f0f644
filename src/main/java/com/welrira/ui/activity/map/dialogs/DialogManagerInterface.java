/*
 * Contract for dialogs that DialogManager can show; priorities compare by declaration order, with
 * LOW lowest.
 */
package com.welrira.ui.activity.map.dialogs;

import android.support.v4.app.FragmentManager;

public interface DialogManagerInterface {
	enum DialogPriority {
		LOW, MEDIUM, HIGH;
	}

	boolean isShowing();

	void show(FragmentManager fragmentManager, String tag);

	DialogPriority getPriority();
}
