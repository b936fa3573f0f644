/*
 * Wraps the given fixed-point location in an AddressRequest and expects an AddressResponse. The
 * location itself is not kept on the job.
 */
package com.welrira.jobs;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.errors.AddressResponse;
import com.welrira.net.protocol.request.AddressRequest;

/**
 * Asks for the address at a fixed point.
 */
public final class LocationAddressJob extends ProtocolResponseJob<AddressResponse> {

    public LocationAddressJob(FixedPointLocation location) {
        super(new AddressRequest(location), AddressResponse.class);
    }
}
