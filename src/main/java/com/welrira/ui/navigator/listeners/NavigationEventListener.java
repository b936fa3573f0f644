/*
 * Receives navigation events, each delivered as a single RouteSection.
 */
package com.welrira.ui.navigator.listeners;

import com.welrira.services.navigation.RouteSection;

public interface NavigationEventListener {
    void onNavigationEvent(RouteSection event);
}
