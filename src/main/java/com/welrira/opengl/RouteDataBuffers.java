/*
 * Holds one route's buffers for each draw level; getBuffers picks them by Level and may return
 * null when a level is unset.
 */
package com.welrira.opengl;

final class RouteDataBuffers {

	enum Level {
		ROUTE, OVERLAYS
	}

	BatchedLayer routeBuffers;
	BatchRenderer overlayBuffers;

	final BatchRenderer getBuffers(final Level level) {
		switch (level) {
		case ROUTE:
			return routeBuffers;
		case OVERLAYS:
			return overlayBuffers;
		default:
			throw new IllegalArgumentException();
		}
	}

}
