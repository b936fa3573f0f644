/*
 * Keeps up to ten recent snap results with the newest at index 0, and starts over whenever a
 * result arrives for a route token different from the last one seen.
 */
package com.welrira.ui.location.snapping;

import android.support.annotation.NonNull;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.ContentHash;

import java.util.ArrayList;
import java.util.List;

public final class RollingSnapHistory implements SnapHistory {

	private final List<SnapResult> history = new ArrayList<>();
	private final int capacity = 10;
	private RouteToken lastRoute = new RouteToken(new ContentHash(new byte[] { 0 }));
	
	@Override
	public final int size() {
		return this.history.size();
	}

	@Override
	public final void add(@NonNull SnapResult snapResult) {
		RouteToken previousRoute = this.lastRoute;
		if (snapResult.route != null) {
			this.lastRoute = snapResult.route.definition.routeToken;
		}
		// A result without a route leaves the last token unchanged and is stored as an empty,
		// failed result with zero quality.
		if (snapResult.route == null) {
			snapResult = new SnapResult();
		}
		if (!this.lastRoute.equals(previousRoute)) {
			clear();
		}		
		this.history.add(0, snapResult);
		// Once the list grows past capacity, the oldest entry at the end is dropped.
		if (this.history.size() > capacity) {
			this.history.remove(this.history.size() - 1);
		}
	}
	
	@Override
	public final float averageQuality(int valuesToConsider) {
		if (valuesToConsider > this.history.size()) {
			throw new IllegalArgumentException("History result count to consider [" + valuesToConsider + "] is greater than a current history size [" + this.history.size() + "]");
		}
		float quality = 0.0f;
		// Averages the newest valuesToConsider qualities, so 0.8 and 0.6 give 0.7; a count of zero
		// yields NaN from 0/0.
		for (int i = 0; i < valuesToConsider; ++i) {
			quality += this.history.get(i).snapQuality;
		}
		return quality / (float) valuesToConsider;
	}

	@Override
	public final void clear() {
		this.history.clear();
	}

}
