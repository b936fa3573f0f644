/*
 * Turns tracked location updates into speed-limit warnings and status data. A route result sets
 * the road name text, then hands the resolved limit sign and the current speed to a
 * SpeedWarningTracker, whose answer decides whether the slow-down sound plays. Name text and
 * warnings are skipped while the navigation model is highlighted. The segment's parking payments
 * and the speed are then published. Plain location updates only refresh the shown limit icon, and
 * the tracker is reset whenever no sign resolves and on stop.
 */
package com.welrira.ui.navigator;

import com.welrira.audio.Announcer;
import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.MapModel;
import com.welrira.ui.model.NavigationStateModel;
import com.welrira.ui.model.SpeedLimitData;
import com.welrira.services.navigation.RouteDefinition;

import java.util.Collection;

final public class LocationStatusNavigator extends SlowDownWarning
		 implements RouteListener  {

	private final CompactStyle mapSource;
	private final SpeedWarningTracker<RoadSegment> mapCache;
	private final SpeedLimitData routeModel;
	private final NavigationStateModel locationModel;
	private final MapModel statusModel;

	public LocationStatusNavigator(Announcer announcer, DefaultSettingsStore settings, CompactStyle mapSource, SpeedLimitData routeModel, NavigationStateModel locationModel, MapModel statusModel, RouteState routeState) {
		super(announcer, routeState);
		this.mapSource = mapSource;
		// The tracker is built here from the same settings and models, so this class owns its
		// warning state and is the one that resets it.
		this.mapCache = new SpeedWarningTracker<RoadSegment>(settings, routeModel, locationModel);
		this.routeModel = routeModel;
		this.locationModel = locationModel;
		this.statusModel = statusModel;
	}

	@Override
	public final void onRouteResult(TrackedLocation location, RouteDefinition compound, Collection<RouteAction> routeActions) {
		RoadSegment trackedSegment = location.map;
		if (trackedSegment != null) {
			// While highlighted, only the name text and speed warnings are skipped; parking
			// payments and speed below are still published.
			if (!controller.navigationModel.highlighted) {
				String[] sign = location.names;
				// A missing names array becomes two nulls, so setText gets (null, null); a
				// non-null array must hold at least two entries.
				if (sign == null)
					sign = new String[2];

				routeModel.setText(sign[0], sign[1]);

				float speed = location.sample.speed;
				RoadSegment s = trackedSegment;
				LimitSign limitSign = resolveNode(location, mapSource);
				if (limitSign != null) {

					// The slow-down sound plays only when update returns true for this segment,
					// sign and speed.
					if (mapCache.update(s, limitSign, speed))
						playSlowDown();
				} else
					mapCache.reset();
			}

			statusModel.setMap(trackedSegment.getParkingPayments());
		}
		// Speed is published on every route result, even when the location has no map segment.
		locationModel.setSpeed(location.sample.speed);
	}

	@Override
	public final void onRouteCleared() {
	}

	@Override
	public final void onLocation(TrackedLocation e) {
		LimitSign limitSign = resolveNode(e, mapSource);
		if (limitSign != null) {
			// Location updates only show the sign's icon level and never trigger the slow-down
			// sound.
			mapCache.showLevel(limitSign.iconId);
		} else
			mapCache.reset();
	}

	@Override
	public final void stop() {
        mapCache.reset();
    }

}
