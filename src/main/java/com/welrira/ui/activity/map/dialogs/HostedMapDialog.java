package com.welrira.ui.activity.map.dialogs;

/**
 * Base for dialogs whose host must implement MapDialogActions; getDialogHost() fails with a
 * ClassCastException otherwise.
 */
abstract class HostedMapDialog extends MapDialogBase {
	@Override
	protected final MapDialogActions getDialogHost() {
		return (MapDialogActions) super.getMapDialogHost();
	}
}
