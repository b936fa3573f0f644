/*
 * Callbacks telling when route alternatives are ready, with their info and request token, and when
 * one is selected.
 */
package com.welrira.ui.activity.map;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.navigation.RouteAlternativesInfo;

public interface RouteAlternativesListener {

    void onAlternativesReady(RouteAlternativesInfo route, RouteToken requestId);

    void onAlternativeSelected(RouteToken requestId);

}
