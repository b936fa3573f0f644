/*
 * Accepts a parking location with a note, together with a SaveParkingLocationType value.
 */
package com.welrira.ui.navigator.listeners;

import com.welrira.ui.navigator.SaveParkingLocationType;

public interface ParkingLocationListener {
    void saveParkingLocation(String location, String note, SaveParkingLocationType saveType);
}
