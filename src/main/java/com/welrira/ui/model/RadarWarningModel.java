/*
 * Distance-tracked model for warnings that ask the user for confirmation. It signals the light
 * controller when a target is set or changes, and it ignores plain offset updates.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.Warning;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.controller.LightNavigatorListener;

public final class RadarWarningModel extends DistanceTrackedModel {
	private final DefaultSettingsStore settings;
	private final LightNavigatorListener controller;

	public RadarWarningModel(DefaultSettingsStore settings, LightNavigatorListener controller) {
		this.settings = settings;
		this.controller = controller;
	}

	@Override
	protected final void onChanged() {
		this.controller.setLightFlag(4);
	}

	@Override
	protected final void onTargetSet() {
		this.controller.setLightMode(4);
	}

	@Override
	protected final void onOffset(final double offsetMeters) {
	}

	@Override
	protected final boolean accepts(final Warning warning, final double offsetMeters) {
		// Accepts only when confirmation is enabled in settings and the offset is below
		// alertBefore scaled by 0.001. With alertBefore 500 the limit is 0.5, so an offset of 0.3
		// is accepted and 0.7 is not.
		return offsetMeters < warning.alertBefore * 0.001 && this.settings.getBoolean(RegistryKeys.RADAR_CONFIRMATION_ENABLED);
	}

}
