/*
 * Main-thread counterpart of GpsDisableTask: it rebuilds the GPS implementation, choosing it again
 * by current location permission, starts it, and sets the connection back to RUNNING.
 */
package com.welrira.services.background;

import com.welrira.services.location.LocationService;
import com.welrira.services.remote.UnauthorizedServerConnectionManager;

final class GpsEnableTask implements Runnable {
	private final BackgroundGpsController owner;

	GpsEnableTask(BackgroundGpsController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.logger.logSystem(BackgroundGpsController.LOG_TAG, "Turning on gps and network");
		LocationService locationService = owner.locationService;
		// Must be assigned before start(), because start() calls whatever gpsImplementation holds
		// at that moment.
		locationService.gpsImplementation = locationService.createGpsImplementation(locationService.gpsSource);
		locationService.start();
		owner.connectionManager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.RUNNING);
	}
}
