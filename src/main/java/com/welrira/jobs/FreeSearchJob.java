/*
 * Runs a free-text search against the remote service and returns the parsed point items. Every
 * public constructor funnels into the private seven-argument one, which builds a SearchRequest and
 * uses the service's data hub when no reference location is given. execute logs the request, sends
 * it with a FreeSearchResponse that parses results against the last known location, raises any
 * server error through ErrorResponseHandler, then logs the result count and returns the list.
 */
package com.welrira.jobs;

import android.content.Context;

import com.welrira.datamodel.GeoLocation;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.request.SearchRequest;
import com.welrira.services.core.SessionInfo;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.services.remote.RemoteConnection;
import com.welrira.utils.freesearch.FreeSearchResponse;
import com.welrira.utils.freesearch.QueryParams;

import java.io.IOException;

public final class FreeSearchJob extends ResponseJob {

    /**
     * Null unless the job was built from QueryParams.
     */
    public final QueryParams queryParams;

    private final SessionInfo service;
    private final SearchRequest request;
    private final Context context;

    @Override
    protected final Object execute(RemoteConnection remoteConnection) throws RemoteServiceException,
            IOException {
        ClientEventLogger.getInstance().log(
                LogCategory.SEARCH,
                "FreeSearch",
                "Start performing operation alongTrip=%b phrase=%s query=%s referenceLocation=%s",
                this.request.hasRouteToken(),
                this.request.getSearchPhrase(),
                this.request.getShortcutQuery(),
                this.request.getRefLocation());

        ErrorResponseHandler errorResponse = new ErrorResponseHandler();
        FreeSearchResponse response = new FreeSearchResponse(errorResponse, this.context,
                this.service.getLocationSource().getLastInfo());
        remoteConnection.sendWithAttributes(this.request, response);

        // Checked after sending so that an error reply throws instead of returning the item list.
        errorResponse.throwIfError(remoteConnection);

        ClientEventLogger.getInstance().log(LogCategory.SEARCH, FreeSearchResponse.TAG, "Received %d results",
                response.pointItems.size());

        return response.pointItems;
    }

    public FreeSearchJob(SessionInfo service, String query) {
        // The byte argument only selects the private overload below and carries no value.
        this(service, query, (byte) 0);
    }

    private FreeSearchJob(SessionInfo service, String query, byte dummy) {
        // Two nulls select the public route-token constructor, so this search has no route token
        // and no sort order.
        this(service, query, null, null);
    }

    private FreeSearchJob(SessionInfo service, String query, String shortcutQuery, GeoLocation refLocation, RouteToken routeToken, Boolean sortOrder, QueryParams params) {
        this.context = service.getApplicationContext();
        this.queryParams = params;
        this.service = service;
        // A null refLocation is replaced by service.getDataHub() as the reference.
        this.request = new SearchRequest(query, shortcutQuery, refLocation != null ? refLocation : service.getDataHub(), routeToken, sortOrder);
    }

    public FreeSearchJob(SessionInfo service, String query, RouteToken routeToken, Boolean sortOrder) {
        this(service, query, null, null, routeToken, sortOrder, null);
    }

    /**
     * Takes the query text and route token from params and keeps params itself in queryParams.
     */
    public FreeSearchJob(SessionInfo service, QueryParams params) {
        // Arguments are passed by position: the reference's location copy fills the refLocation
        // slot, routeToken fills the routeToken slot, and sortOrder itself is null.
        this(service, params.query, params.location != null ? params.location.query : null,
                params.reference != null ? params.reference.location.getLocation() : null, params.routeToken, null, params);
    }
}
