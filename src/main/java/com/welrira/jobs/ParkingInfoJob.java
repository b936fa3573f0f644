/*
 * Builds a LocationDescriptorRequest from a waypoint and expects an InfoResponse. waypoint must
 * not be null, because its location field is read before the base constructor runs.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.errors.InfoResponse;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.LocationDescriptorRequest;

/**
 * Chooses the request form based on whether the waypoint's location is a PlaceDescriptor.
 */
public final class ParkingInfoJob extends ProtocolResponseJob<InfoResponse> {

    public ParkingInfoJob(Waypoint waypoint) {
        super(waypoint.location instanceof PlaceDescriptor
                ? new LocationDescriptorRequest(waypoint.getPlace())
                : new LocationDescriptorRequest(waypoint.getNonPlace()), InfoResponse.class);
    }
}
