/*
 * Single-method contract through which a saved parking location gets cleared.
 */
package com.welrira.ui.navigator.listeners;

public interface NavigationRefreshable {
    void clearParkingLocation();
}
