/*
 * Routes getDialogHost through getMapDialogHost, which casts the inherited host, so a host that is
 * not a MapDialogHost throws ClassCastException.
 */
package com.welrira.ui.activity.map.dialogs;

import com.welrira.ui.activity.dialogs.DialogHost;
import com.welrira.ui.activity.dialogs.ManagedDialog;

abstract class MapDialogBase extends ManagedDialog {
	protected MapDialogHost getMapDialogHost() {
		return (MapDialogHost) super.getDialogHost();
	}
	
	@Override
	protected DialogHost getDialogHost() {
		return getMapDialogHost();
	}
}
