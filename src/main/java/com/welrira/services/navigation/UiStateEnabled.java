/*
 * Reports enabled exactly when the night mode model's nightMode flag is set.
 */
package com.welrira.services.navigation;

import com.welrira.ui.model.NightModeModel;

public final class UiStateEnabled implements Enabled {
	private final NightModeModel state;

	public UiStateEnabled(NightModeModel state) {
		this.state = state;
	}

	@Override
	public final boolean isEnabled() {
		return this.state.nightMode;
	}
}
