/*
 * Receives route changes, either as a whole RouteDefinition or as a single RouteSection.
 */
package com.welrira.ui.navigator.listeners;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;

public interface NavigationCallback {
    void onRouteUpdate(RouteDefinition route);

    void onRouteChanged(RouteSection section);
}
