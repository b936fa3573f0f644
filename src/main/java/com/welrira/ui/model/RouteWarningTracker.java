/*
 * Picks, from the upcoming route actions it is shown, the single warning that both the
 * radar-confirmation model and the distance model should track. Warnings that a model accepted are
 * remembered by id so they are not chosen again. Each call first drops remembered warnings that
 * the current location has moved well away from. Leaving the route clears the target and pushes an
 * empty update to both models.
 */
package com.welrira.ui.model;

import android.annotation.SuppressLint;
import android.support.v4.util.Pair;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.warnings.WarningListSink;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.controller.LightNavigatorListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RouteWarningTracker implements WarningListSink {
	
	/**
	 * Ids of warnings already handled; a warning whose id is in this map is skipped when the next
	 * target is chosen.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Long, Warning> warnings = new HashMap<Long, Warning>();
	private Pair<RouteAction, Double> current;

	public final RadarWarningModel radarModel;
	private final WarningModel distanceModel;

	public RouteWarningTracker(final DefaultSettingsStore settings, final LightNavigatorListener controller, final WarningModel distanceModel) {
		this.radarModel = new RadarWarningModel(settings, controller);
		this.distanceModel = distanceModel;
	}

	@Override
	public final void show(final List<Pair<RouteAction, Double>> upcoming, final GeoLocation location, final boolean onRoute) {
		if (onRoute) {
			final Iterator<Long> it = this.warnings.keySet().iterator();
			while (it.hasNext()) {
				final Long key = it.next();
				final Warning warning = this.warnings.get(key);
				final double distanceMeters = FPSphericalProjection.distanceApproximated(location, warning.location);
				// Example: a remembered warning with radius 200 is forgotten once the approximated
				// distance times 1000 passes 220; a distance of 0.25 gives 250.
				if ((distanceMeters * 1000) > warning.radius * 1.1) {
					it.remove();
					this.warnings.remove(key);
				}
			}
			Pair<RouteAction, Double> target = null;
			// The first upcoming action whose warning is not remembered becomes the target, so
			// list order decides.
			for (final Pair<RouteAction, Double> pair : upcoming) {
				final Warning actionWarning = pair.first.getWarning();
				if (!this.warnings.containsKey(actionWarning.id)) {
					target = pair;
					break;
				}
			}
			if (target == null) {
				boolean updateNeeded = false;
				if (this.current != null) {
					final double distanceMeters = FPSphericalProjection.distanceApproximated(location, this.current.first.getWarning().location);
					// With no new target, the current one is kept until the distance passes its
					// alert distance divided by 1000 (an alert distance of 800 gives 0.8). The
					// models are still refreshed on every call while a current target exists.
					if (Math.abs(-distanceMeters) > this.current.first.getWarning().getAlertDistance() / 1000f) {
						current = null;
					}
					updateNeeded = true;
				}
				if (updateNeeded) {
					updateModels();
				}
			} else {
				current = target;
				updateModels();
			}
		} else {
			reset();
		}
	}

	public final void reset() {
		current = null;
		updateModels();
	}

	private void updateModels() {
		if (current == null) {
			radarModel.update(null, 0, false);
			distanceModel.update(null, 0, false);
		} else {
			final Warning warning = current.first.getWarning();
			final boolean nextPointIsWarning = current.first.isAhead();
			boolean confirmationUpdated = radarModel.update(warning, current.second, nextPointIsWarning);
			boolean distanceUpdated = distanceModel.update(warning, current.second, nextPointIsWarning);
			// A warning with an alertBefore or an alert distance counts as handled only when the
			// radar model accepted it; the distance model's answer is ignored for it.
			if (warning != null && (warning.alertBefore > 0 || warning.getAlertDistance() > 0)) {
				distanceUpdated = false;
			}
			if (distanceUpdated || confirmationUpdated) {
				warnings.put(warning.id, warning);
			}
		}
	}
}
