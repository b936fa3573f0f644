/*
 * Builds a live-routes request from three providers and sends it, leaving the reply to a
 * caller-supplied MessageListener. execute reads the location list, the route token of the route
 * section and the session version only when it runs, so the request reflects state at execution
 * rather than at construction. It returns null right after sending; any response reaches the
 * caller only through the callback.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.MessageListener;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.request.LiveRoutesRequest;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.location.LocationSource;
import com.welrira.services.navigation.RouteSection;
import com.welrira.services.remote.RemoteConnection;
import com.welrira.services.remote.RemoteSession;

import java.io.IOException;

public final class LiveRoutesRequestJob extends ResponseJob {

    private final LocationSource liveTripsService;

    private final RouteSection navigationService;

    private final RemoteSession connectionService;

    private final MessageListener callback;

    private final EventLogger logger;

    @Override
    protected final Object execute(RemoteConnection connector) throws IOException {
        this.logger.log(LogCategory.LIVE_TRIPS, "--haze--", "LiveRoutesRequestJob start performing operation");
        LocationList locations = this.liveTripsService.getLocations();
        RouteToken routeInfo = this.navigationService.routeInfo;
        Integer profileVersion = this.connectionService.getVersion();
        LiveRoutesRequest request = new LiveRoutesRequest(locations, routeInfo, profileVersion);

        // The callback passed here receives the reply; the job's own result stays null.
        connector.sendWithAttributes(request, this.callback);
        return null;
    }

    /**
     * The collaborators are stored as given without null checks, and execute dereferences the
     * three providers and the logger.
     */
    public LiveRoutesRequestJob(LocationSource liveTripsService, RouteSection navigationProvider, RemoteSession connectionProvider, MessageListener callback, EventLogger logger) {
        this.liveTripsService = liveTripsService;
        this.navigationService = navigationProvider;
        this.connectionService = connectionProvider;
        this.callback = callback;
        this.logger = logger;
    }
}
