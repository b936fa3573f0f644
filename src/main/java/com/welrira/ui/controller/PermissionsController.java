/*
 * Drives the WRITE_SETTINGS flow for screen brightness and offers static permission checks.
 * requestWriteSettings remembers a settings key. On API 23 and later without write access it shows
 * a rationale dialog; otherwise it may finish the host. handleBrightnessRequest then takes request
 * code 1281 or 1282. With write access it asks the host to switch the brightness mode; without it,
 * it stores a flag under the remembered key. In both cases showWriteDeniedDialog then either
 * finishes the host or shows a denial dialog.
 */
package com.welrira.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BrightnessPermissionsHost;
import com.welrira.ui.model.SystemPermissionModel;
import com.welrira.view.AlertDialogBuilder;

public final class PermissionsController {

	public DialogType dialogType = DialogType.NONE;
	public DialogType pendingDialogType = DialogType.NONE;
	public int dialogRetries = 0;
	final BrightnessPermissionsHost host;
	public final Activity activity;
	final PermissionDialogListener listener;
	private RegistryKeys registryKeys;

	public PermissionsController(Activity host) {
		this(host, null);
	}

	public PermissionsController(Activity activity, PermissionDialogListener listener) {
		this.listener = listener;
        this.activity = activity;
        // The activity must implement BrightnessPermissionsHost, or construction throws
        // ClassCastException.
        this.host = (BrightnessPermissionsHost) activity;
	}

	public final void requestWriteSettings(RegistryKeys key) {
		this.registryKeys = key;
		// Short-circuits before canWrite on releases below API 23.
		if (isMarshmallowOrLater() && !Settings.System.canWrite(activity)) {
			new AlertDialogBuilder(activity).setMessage(R.string.write_settings_permission_rationale_message)
			.setPositiveButton(R.string.allow, new PermissionsSettingsListener(this))
			.show();
		} else {
			if (host.shouldFinishActivity()) {
				this.activity.finish();
			}
		}
	}

	public final boolean handleBrightnessRequest(int requestCode) {
		boolean matched = true;
		DefaultSettingsStore store = new DefaultSettingsStore(activity);
		// True unless the current mode is automatic; a missing setting reads as -1 and counts as
		// true. E.g. manual mode gives true and automatic gives false.
		boolean postValue = !(Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		switch (requestCode) {
		// 1281 asks for manual brightness mode; 1282 below asks for automatic.
		case 1281:
			if (Settings.System.canWrite(activity)) {
				host.ensureSystemBrightnessModeManual();
			} else {
				// Stays null unless requestWriteSettings ran first, in which case nothing is
				// stored.
				if (registryKeys != null) {
					store.putBoolean(registryKeys, postValue);
				}
			}
			// Runs after either branch, so a granted request also ends here and may finish the
			// host.
			showWriteDeniedDialog();
			break;
		case 1282:
			if (Settings.System.canWrite(activity)) {
				host.ensureSystemBrightnessModeAuto();
			} else {
				if (registryKeys != null) {
					store.putBoolean(registryKeys, postValue);
				}
			}
			showWriteDeniedDialog();
			break;
		default:
			matched = false;
		}
		return matched;
	}

	private void showWriteDeniedDialog() {
		if (Settings.System.canWrite(activity)) {
			if (host.shouldFinishActivity()) {
				this.activity.finish();
			}
		} else {
			new AlertDialogBuilder(activity).setMessage(R.string.write_settings_permission_denied_message)
			.setPositiveButton(R.string.ok, new PermissionsFinishListener(this))
			.show();
		}
	}

	public static boolean hasPermission(Context context, String permission) {
		// Below API 23 both helpers treat every permission as granted, so lacksPermission is
		// always the negation of hasPermission.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean lacksPermission(Context context, String permission) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean containsPermission(SystemPermissionModel.Permission type, String permissionName) {
		boolean contains = false;
		for (String permission : type.permissionNames) {
			if (permission.equals(permissionName)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public enum DialogType {
		EXPLAIN_DIALOG, RATIONALE_DIALOG, RENEWAL_DIALOG, NONE;

		/**
		 * Matches exact constant names; unknown or null names give NONE.
		 */
		public static DialogType fromName(String name) {
			DialogType[] types = values();
			int length = types.length;
			for (int i = 0; i < length; i++) {
				DialogType type = types[i];
				if (type.name().equals(name)) return type;
			}

			return NONE;
		}
	}

	public interface PermissionDialogListener {

		public void onNegativeClicked(String permissionFullAddress);
		public void onPositiveClicked(String permissionFullAddress);
		public void onPositiveAlternativeAction(String permissionFullAddress);
		public void onNeutralClicked(String permissionFullAddress);
	}

}
