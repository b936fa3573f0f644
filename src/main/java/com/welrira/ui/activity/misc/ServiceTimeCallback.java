package com.welrira.ui.activity.misc;

/**
 * Receives a service time dialog helper together with custom data.
 */
public interface ServiceTimeCallback {
	/**
	 * Called with the helper and whatever custom data the caller attached.
	 */
	public void onResult(ServiceTimeDialogLauncherActivity.ServiceTimeDialogHelper helper, Object customData);
}
