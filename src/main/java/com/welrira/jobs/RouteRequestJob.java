/*
 * The constructors cascade down to one that builds a RouteOptionsRequest; the shorter ones pass
 * false for the flag when it is not given, and always pass restricted mode off and distance 0.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.request.RouteOptionsRequest;
import com.welrira.net.protocol.errors.RouteInfoResponse;

/**
 * Requests route options and expects an RouteInfoResponse reply, and any other reply type yields null.
 */
public final class RouteRequestJob extends ProtocolResponseJob<RouteInfoResponse> {

	public RouteRequestJob(RouteRequest routeRequest) {
		this(routeRequest, false);
	}

	/**
	 * The flag named a3dNeeded becomes the recompute argument of the full constructor.
	 */
	public RouteRequestJob(RouteRequest routeRequest, boolean a3dNeeded) {
		this(routeRequest, a3dNeeded, false, 0);
	}

	public RouteRequestJob(RouteRequest routeRequest, boolean recompute, boolean restrictedMode, int restrictedDistance) {
		super(new RouteOptionsRequest(routeRequest, recompute, restrictedMode, restrictedDistance), RouteInfoResponse.class);
	}

}
