/*
 * Callback receiving a route request together with a force flag.
 */
package com.welrira.model.stats;

import com.welrira.net.protocol.objects.RouteRequest;

public interface RoutePointListener {

	void onPoint(RouteRequest declaredRoute, boolean force);

}
