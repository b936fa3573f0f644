/*
 * Shared hub for warning detection: it owns the list of found warnings and builds the proximity
 * checker and detector, both of which report back through addWarning and isWarningTypeEnabled.
 */
package com.welrira.ui.location.warnings;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.actions.RouteAction;

import java.util.ArrayList;
import java.util.List;

public final class WarningManager {

	public final List<RouteAction> warnings = new ArrayList<RouteAction>();
	
	private final DefaultSettingsStore settings;
	public final WarningProximityChecker checker;
	public final WarningDetector detector;
	
	public WarningManager(DefaultSettingsStore settings) {
		this.settings = settings;
		this.checker = new WarningProximityChecker(this);
		this.detector = new WarningDetector(this);
	}
	
	final boolean isWarningTypeEnabled(final int typeId) {
		// Per-type switch, e.g. typeId 7 reads the key "warning.types.settings.7", defaulting to
		// the resource value.
		return this.settings.getBooleanDefault("warning.types.settings." + typeId, R.bool.pref_warning_settings);
	}
	
	public final void addWarning(RouteAction warning) {
		// Appends without removing duplicates.
		this.warnings.add(warning);
	}

}
