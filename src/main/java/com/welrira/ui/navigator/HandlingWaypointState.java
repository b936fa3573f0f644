/*
 * Three waypoint handling states; NavigatorUiListener clears its shown route only on CHOOSE.
 */
package com.welrira.ui.navigator;

public enum HandlingWaypointState {
	NONE, SWITCH, CHOOSE
}
