/*
 * Contract for a remote session that is started and stopped, receives route updates with their
 * update type and warning lists, and takes a navigation listener, a session id and an offline
 * flag. It also exposes the current route token, profile hash, version, settings, connection state
 * and map manager.
 */
package com.welrira.services.remote;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.utils.RouteUpdateType;

public interface RemoteSession {

    void onRouteUpdate(RouteDefinition point, RouteUpdateType updateType);

    void handleRequest(WarningListContainer message);

    public void setNavigationListener(RouteAlternatives listener);

    public void setSessionId(Integer sessionId);

    public void setOffline(boolean offline);

    RouteToken getCurrentRoute();

    ContentHash getProfile();

    Integer getVersion();

    LocationList getSettings();

    boolean isConnected();

    MapManager getMapManager();

    void start();

    void stop();
}
