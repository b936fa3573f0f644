/*
 * Supplies a title and subtitle, and handles saving and clearing parking locations.
 */
package com.welrira.ui.navigator.listeners;

public interface NavigatorInfo extends ParkingLocationListener, NavigationRefreshable {
    String getTitle();

    String getSubtitle();
}
