package com.welrira.jobs;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.request.CityLocationRequest;
import com.welrira.net.protocol.errors.TwrtRequest;

public final class LongDataJob extends ProtocolResponseJob<TwrtRequest> {

	private final GeoLocation dataObject;
	private final Long ownerId;

	public LongDataJob(Long ownerId, FixedPointLocation location) {
		super(new CityLocationRequest(ownerId, location), TwrtRequest.class);
		this.ownerId = ownerId;
		this.dataObject = location;
	}
}
