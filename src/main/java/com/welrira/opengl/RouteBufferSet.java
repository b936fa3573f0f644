package com.welrira.opengl;

import com.welrira.net.protocol.objects.HashObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RouteBufferSet implements Comparable<RouteBufferSet> {

		TileBuffer order;
		Map<HashObject,RouteDataBuffers> buffers = new HashMap<HashObject,RouteDataBuffers>();

		@Override
		public final int compareTo(final RouteBufferSet another) {
			// Order comes entirely from the tiles; order must be set on both sides.
			return this.order.compareWith(another.order);
		}

		public final RouteDataBuffers getBuffers(final HashObject trip) {
			return buffers.get(trip);
		}

		/**
		 * Adds every trip with a null value, so fillMissing will make fresh buffers for trips not
		 * copied over.
		 */
		static Map<HashObject,RouteDataBuffers> initKeys(final List<HashObject> trips, final Map<HashObject,RouteDataBuffers> target) {
			for (final HashObject trip : trips) {
				target.put(trip, null);
			}
			return target;
		}

		/**
		 * Only trips already in the map keep their buffers; buffers of dropped trips are left out.
		 */
		final Map<HashObject,RouteDataBuffers> copyBuffersInto(final Map<HashObject,RouteDataBuffers> map) {
			for (Map.Entry<HashObject,RouteDataBuffers> entry : this.buffers.entrySet()) {
				final HashObject trip = entry.getKey();
				final RouteDataBuffers value = entry.getValue();
				if (map.containsKey(trip)) {
					map.put(trip, value);
				}
			}
			return map;
		}

		static Map<HashObject, RouteDataBuffers> fillMissing(final Map<HashObject, RouteDataBuffers> map) {
			for (final Map.Entry<HashObject, RouteDataBuffers> entry : map.entrySet()) {
				final HashObject trip = entry.getKey();
				final RouteDataBuffers value = entry.getValue();
				if (value == null) {
					// Replacing a value of an existing key does not change the map's structure, so
					// this is allowed while iterating.
					map.put(trip, new RouteDataBuffers());
				}
			}
			return map;
		}

	}
