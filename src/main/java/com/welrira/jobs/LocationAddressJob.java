package com.welrira.jobs;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.errors.AddressResponse;
import com.welrira.net.protocol.request.LocationRequest;

/**
 * Asks for the address at a fixed point.
 */
public final class LocationAddressJob extends ProtocolResponseJob<AddressResponse> {

    public LocationAddressJob(FixedPointLocation location) {
        super(new LocationRequest(location), AddressResponse.class);
    }
}
