package com.welrira.ui.activity.map.dialogs;

import com.welrira.ui.activity.dialogs.DialogHost;

/**
 * Base for dialogs whose host must implement MapDialogActions; getHost() fails with a
 * ClassCastException otherwise.
 */
abstract class HostedMapDialog extends MapDialogBase {
	protected final MapDialogActions getDialogHost() {
		return (MapDialogActions) super.getMapDialogHost();
	}

	@Override
	protected final DialogHost getHost() {
		return (MapDialogActions) super.getMapDialogHost();
	}
}
