/*
 * Builds the traffic request from an owner id and a fixed-point location and expects the matching
 * traffic response. Both values are also stored in private fields, with the location held as a
 * GeoLocation.
 */
package com.welrira.jobs;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.request.TwitterTrafficRequest;
import com.welrira.net.protocol.errors.TwitterTrafficResponse;

public final class TwitterTrafficJob extends ProtocolResponseJob<TwitterTrafficResponse> {

	private final GeoLocation dataObject;
	private final Long ownerId;

	public TwitterTrafficJob(Long ownerId, FixedPointLocation location) {
		super(new TwitterTrafficRequest(ownerId, location), TwitterTrafficResponse.class);
		this.ownerId = ownerId;
		this.dataObject = location;
	}
}
