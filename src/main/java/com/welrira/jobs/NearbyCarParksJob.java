/*
 * Builds a ParkingRequest from a favourite location and a route token and expects a
 * ParkingResponse. Only the location is kept on the job, in payload, while the route token goes
 * into the request alone.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.request.ParkingRequest;
import com.welrira.net.protocol.errors.ParkingResponse;

public final class NearbyCarParksJob extends ProtocolResponseJob<ParkingResponse> {

    /**
     * The favorite location given to the request, kept so it can be read when the job finishes.
     */
    public final FavoriteLocation payload;

    public NearbyCarParksJob(FavoriteLocation favoriteLocation, RouteToken routeToken) {
        super(new ParkingRequest(favoriteLocation, routeToken), ParkingResponse.class);
        this.payload = favoriteLocation;
    }
}
