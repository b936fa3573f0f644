/*
 * Carries the fromSettings boolean into and out of an Intent under the extra
 * "extra.from_settings", defaulting to false when the extra is absent.
 */
package com.welrira.services.core;

import android.content.Intent;

public final class SettingsOrigin extends IntentExtra {
	final boolean fromSettings;

	public SettingsOrigin(final boolean fromSettings) {
		this.fromSettings = fromSettings;
	}

	SettingsOrigin(final Intent intent) {
		this(intent.getBooleanExtra("extra.from_settings", false));
	}

	@Override
	final Intent applyTo(final Intent intent) {
		return intent.putExtra("extra.from_settings", this.fromSettings);
	}
}
