/*
 * Holds per-route buffers for one entry, ordered by its TileBuffer. The static helpers form a
 * rebuild chain. initKeys seeds each current trip with null, copyBuffersInto carries over buffers
 * only for trips still present, and fillMissing creates empty RouteDataBuffers for the rest.
 */
package com.welrira.opengl;

import com.welrira.net.protocol.objects.RouteToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RouteBufferSet implements Comparable<RouteBufferSet> {

		TileBuffer order;
		Map<RouteToken,RouteDataBuffers> buffers = new HashMap<RouteToken,RouteDataBuffers>();

		@Override
		public final int compareTo(final RouteBufferSet another) {
			return this.order.compareWith(another.order);
		}

		public final RouteDataBuffers getBuffers(final RouteToken trip) {
			return buffers.get(trip);
		}

		static Map<RouteToken,RouteDataBuffers> initKeys(final List<RouteToken> trips, final Map<RouteToken,RouteDataBuffers> target) {
			for (final RouteToken trip : trips) {
				// Duplicate trips collapse into one key.
				target.put(trip, null);
			}
			return target;
		}

		final Map<RouteToken,RouteDataBuffers> copyBuffersInto(final Map<RouteToken,RouteDataBuffers> map) {
			for (Map.Entry<RouteToken,RouteDataBuffers> entry : this.buffers.entrySet()) {
				final RouteToken trip = entry.getKey();
				final RouteDataBuffers value = entry.getValue();
				// Trips not seeded into map are skipped, so buffers of dropped routes are left
				// behind.
				if (map.containsKey(trip)) {
					map.put(trip, value);
				}
			}
			return map;
		}

		static Map<RouteToken, RouteDataBuffers> fillMissing(final Map<RouteToken, RouteDataBuffers> map) {
			for (final Map.Entry<RouteToken, RouteDataBuffers> entry : map.entrySet()) {
				final RouteToken trip = entry.getKey();
				final RouteDataBuffers value = entry.getValue();
				if (value == null) {
					// Replacing the value of an existing key is not a structural change, so this
					// put does not break the running HashMap iteration.
					map.put(trip, new RouteDataBuffers());
				}
			}
			return map;
		}

	}
