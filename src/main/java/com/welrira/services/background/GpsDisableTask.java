/*
 * Runs on the main looper when the controller decides tracking should stop. It stops the current
 * GPS implementation and swaps in a FallbackLocationImplementation built over the same cache, then
 * lowers the server connection. It reads the controller's package-private fields directly, so it
 * has to stay in the same package.
 */
package com.welrira.services.background;

import com.welrira.services.location.FallbackLocationImplementation;
import com.welrira.services.location.LocationInfoFactory;
import com.welrira.services.location.LocationService;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.remote.UnauthorizedServerConnectionManager;

final class GpsDisableTask implements Runnable {
	private final BackgroundGpsController owner;

	GpsDisableTask(BackgroundGpsController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.logger.logSystem(BackgroundGpsController.LOG_TAG, "Been to long in background. Turning off gps and network");
		LocationService locationService = owner.locationService;
		locationService.logger.log(LogCategory.GPS, LocationService.LOG_TAG, "Disabling LocationManager %s and its implementation %s", locationService, locationService.gpsImplementation);
		locationService.gpsImplementation.stop();
		// The replacement keeps gpsSource and the service itself, so cached locations carry over
		// until GpsEnableTask builds a new implementation.
		locationService.gpsImplementation = new FallbackLocationImplementation(locationService.context, new LocationInfoFactory(), locationService, locationService.gpsSource);
		// A running job keeps the connection at GCM_ONLY; without one, the connection is stopped.
		if (owner.activityInProgress) {
			owner.connectionManager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.GCM_ONLY);
		} else {
			owner.connectionManager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.STOPPED);
			owner.connectionManager.stop();
		}
	}
}
