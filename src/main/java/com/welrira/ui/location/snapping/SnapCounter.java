/*
 * Tracks consecutive runs of snap outcomes, successes against failures and proper against wrong
 * direction. The two counters in each pair exclude each other, because one grows while the other
 * is zeroed. All four are reset when the route token changes.
 */
package com.welrira.ui.location.snapping;

import android.support.annotation.NonNull;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.ContentHash;

public final class SnapCounter implements SnapStatistics {

	private int failCount;
	private int successCount;
	private int wrongDirectionCount;
	private int properDirectionCount;
	
	/**
	 * Holds the token of the latest result that had a route; results without a route leave it
	 * unchanged.
	 */
	private RouteToken lastRoute = new RouteToken(new ContentHash(new byte[] { 0 }));
	
	@Override
	public final void update(@NonNull SnapResult snapControl) {
		RouteToken previousRoute = this.lastRoute;
		if (snapControl.route != null) {
			this.lastRoute = snapControl.route.definition.routeToken;
		}
		// The reset happens before counting, so the first result on a new route starts its runs at
		// 1.
		if (!this.lastRoute.equals(previousRoute)) {
			reset();
		}	
		// For example, success, success, failure takes successCount to 2 and then back to 0, and
		// leaves failCount at 1.
		this.failCount = snapControl.snappingSucceeded ? 0 : this.failCount + 1;
		this.successCount = snapControl.snappingSucceeded ? this.successCount + 1 : 0;
		this.wrongDirectionCount = snapControl.wrongDirection ? this.wrongDirectionCount + 1 : 0;
		this.properDirectionCount = !snapControl.wrongDirection ? this.properDirectionCount + 1 : 0;
	}
	
	@Override
	public final int getFailCount() {
		return this.failCount;
	}

	@Override
	public final int getWrongDirectionCount() {
		return this.wrongDirectionCount;
	}
	
	@Override
	public final int getSuccessCount() {
		return this.successCount;
	}
	
	@Override
	public final int getProperDirectionCount() {
		return this.properDirectionCount;
	}

	@Override
	public final String toString() {
		return "snapToRouteFailInARawCount: " + this.failCount + ", snapToRouteSuccessInARawCount: " + this.successCount 
				+ ",\nrouteWrongDirectionInARawCount: " + this.wrongDirectionCount + ", routeProperDirectionInARawCount: " + this.properDirectionCount;
	}
	
	@Override
	public final void reset() {
		this.failCount = 0;
		this.successCount = 0;
		this.wrongDirectionCount = 0;
		this.properDirectionCount = 0;
	}

}
