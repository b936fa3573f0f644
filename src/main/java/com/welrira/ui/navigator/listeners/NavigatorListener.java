/*
 * Joins route and navigation-event listening with a setter for the NavigationCallback.
 */
package com.welrira.ui.navigator.listeners;

import com.welrira.ui.event.RouteListener;

public interface NavigatorListener extends RouteListener, NavigationEventListener {
    void setCallback(NavigationCallback callback);
}
