/*
 * Callbacks for parking-location actions: saved with a type, cleared, navigate and dismissed.
 */
package com.welrira.ui.activity.map;

import com.welrira.ui.navigator.SaveParkingLocationType;

public interface ParkingLocationListener {
	void onParkingLocationSaved(SaveParkingLocationType type);
	void onParkingCleared();
	void onParkingNavigate();
	void onParkingDismissed();

}
