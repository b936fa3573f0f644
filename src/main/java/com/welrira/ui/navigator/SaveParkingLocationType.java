/*
 * Two kinds of parking location save, passed with the level and spot.
 */
package com.welrira.ui.navigator;

public enum SaveParkingLocationType {
	ON_DESTINATION_REACHED, MAP_MENU
}
