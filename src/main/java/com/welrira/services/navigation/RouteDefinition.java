/*
 * Builds navigation data for one route from its definition. It groups cues by point index,
 * extracts waypoint indices, creates a summary, and precomputes per-point values that restart at
 * each manoeuvre. Construction then starts an AsyncTask that splits the route points into
 * RouteSectionIndex sections and notifies pendingUpdates callbacks on the UI thread after each
 * one. Readers take sections through getLiveMarkers; partCount is only an estimate until
 * onPostExecute sets the real count.
 */
package com.welrira.services.navigation;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.net.protocol.objects.CueData;
import com.welrira.net.protocol.objects.Maneuver;
import com.welrira.net.protocol.objects.RouteCue;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.util.IntChunkList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A navigable route with cue lookup by point index, cumulative lengths between manoeuvres,
 * waypoint indices and sections built in the background.
 */
public final class RouteDefinition extends RouteSection {
	/**
	 * Filled from the background thread, then replaced by an unmodifiable view once building ends.
	 */
	private List<RouteSectionIndex> parts;
	public final com.welrira.net.protocol.objects.RouteDefinition definition;
	public final CumulativeDistances segmentLengthsRef;
	public final List<Waypoint> waypoints;
	/**
	 * Point indices of Waypoint cues, in navigation order.
	 */
	public final int[] waypointIndices;
	/**
	 * Cues keyed by the point index they attach to; several cues can share one index.
	 */
	public final SparseArray<List<RouteCue>> pointsByIndex;
	public final RouteSummary routeSummary;
	/**
	 * Filled by the constructor's backward pass and read through getCumulativeLength.
	 */
	private final float[] cumulativeLengths;
	private final SegmentIndex progressTracker;
	private final double maxCost;
	/**
	 * Starts as an estimate from the first length and is overwritten with the real section count
	 * when building ends.
	 */
	public int partCount;
	/**
	 * Run on the UI thread after each section is added. Callbacks must not call removeListener
	 * from onChanged, because that changes the list being iterated.
	 */
	public List<RouteSectionIndex.Callback> pendingUpdates;
	public int currentWaypointIndex;
	public RouteRequest meta;

	private RouteDefinition(int index, RouteRequest meta,
			com.welrira.net.protocol.objects.RouteDefinition definition, int currentWaypointIndex, CumulativeDistances cumulativeLengths,
			SegmentLengths segmentLengths) {
		// super receives the same CumulativeDistances that becomes segmentLengthsRef, which
		// getSegmentLengthAt reads.
		super(index, meta, definition, cumulativeLengths, segmentLengths);
		this.maxCost = 1.0E9D;
		// Created before the background task starts, because onProgressUpdate iterates it.
		this.pendingUpdates = new ArrayList();
		this.meta = meta;
		this.definition = definition;
		// Must exist before createSummary, which fills it.
		this.pointsByIndex = new SparseArray();
		// createSummary must run first: it also fills pointsByIndex, which the backward pass below
		// reads.
		this.routeSummary = this.createSummary(definition, meta);
		this.waypointIndices = buildWaypointIndices(definition);
		new StringBuilder("www --> nowe waypoit idicies: ").append(this.waypointIndices.length);
		// The stored waypoint index is one past the given value.
		this.currentWaypointIndex = currentWaypointIndex + 1;
		// Waypoint data taken from the definition; nextWaypoint falls back to it.
		this.waypoints = filterByClass(definition, Waypoint.class);
		this.segmentLengthsRef = cumulativeLengths;
		PackedLandmarks points = definition.routePoints;
		int len = points.landmarks.length;
		// One value per route point. The loop starts at len - 2, so the last point is never
		// written and stays 0.
		float[] cache = new float[len];
		float accumulator = 0.0F;
		// An empty route skips the pass and leaves an empty table.
		if(len > 0) {
			// The starting value is the segment length at the last point. Lengths past the end
			// read back as whatever distanceAt returns.
			float lastSegmentLength = this.getSegmentLengthAt(len - 1);

			// Walks backwards from the end; the running sum restarts after each point carrying a manoeuvre.
			for(int i = len - 2; i >= 0; --i) {
				float segmentLength = this.getSegmentLengthAt(i);
				// Accumulates differences of successive values, so cache[i] equals length(i) minus
				// the length at the point after the last manoeuvre reached so far.
				float accessDelta = segmentLength - lastSegmentLength;
				accumulator += accessDelta;
				cache[i] = accumulator;
				boolean hasStop = false;
				List points2 = this.pointsByIndex.get(i);
				if(points2 != null) {
					Iterator length = points2.iterator();

					while(length.hasNext()) {
						RouteCue point = (RouteCue)length.next();
						// Only Maneuver data restarts the sum; other cue types at the same point
						// do not.
						if(point.data instanceof Maneuver) {
							hasStop = true;
							break;
						}
					}
				}

				// The reset comes after cache[i] is written, so a manoeuvre point keeps its own
				// sum and only earlier points restart. For example, lengths 0, 10, 25, 40 with a
				// manoeuvre at point 1 give cache[2] = -15, cache[1] = -30 and cache[0] = -10.
				if(hasStop) {
					accumulator = 0.0F;
				}

				lastSegmentLength = segmentLength;
			}
		}

		this.cumulativeLengths = cache;
		// The value at point 0 sizes the sections below.
		double length1 = this.getSegmentLengthAt(0);
		// Computed once and passed to every section built in the background.
		boolean abroad = isAbroad(definition);
		// The section length is sqrt of the first length, clamped to at least 1 before the root
		// and at most 20 after. For example, length 100 gives 10 and ceil(100/10) gives 10 parts
		// expected.
		float segmentLength1 = (float)Math.min(Math.sqrt(Math.max(1.0D, length1)), 20.0D);
		// The estimate also serves as the list's initial capacity.
		this.parts = new ArrayList(this.partCount = (int)Math.ceil(length1 / (double)segmentLength1));
		// Sections are built in the background; listeners are told after each one is added.
		(new AsyncTask<Void, Void, Void>() {
			// Runs on the UI thread once for each published section.
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				Iterator iterator = RouteDefinition.this.pendingUpdates.iterator();

				while(iterator.hasNext()) {
					RouteSectionIndex.Callback cb = (RouteSectionIndex.Callback)iterator.next();
					cb.onChanged();
				}

			}

			// Runs on the UI thread after doInBackground returns.
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// After the background work finishes, the list is frozen and partCount becomes the
				// real number of sections built.
				RouteDefinition.this.parts = Collections.unmodifiableList(RouteDefinition.this.parts);
				RouteDefinition.this.partCount = RouteDefinition.this.parts.size();
			}

			protected Void doInBackground(Void[] params) {
				// Number of route points; building stops once a section's endIndex reaches it.
				int changeThreshold = points.landmarks.length;
				// Starting at 1 makes the first section begin at point 0.
				int lastEndIndex = 1;

				// Each section starts at the previous section's end point, so neighbouring
				// sections share one point. The loop relies on endIndex advancing.
				while(lastEndIndex < changeThreshold) {
					int startIndex = lastEndIndex - 1;
					// The section sets its own endIndex from the points, the start index and the
					// section length.
					RouteSectionIndex part = new RouteSectionIndex(points, startIndex, segmentLength1, abroad);
					// Adding locks this route, matching the synchronized getLiveMarkers copy,
					// because the UI may read while sections are added.
					synchronized (RouteDefinition.this) {
						RouteDefinition.this.parts.add(part);
					}

					lastEndIndex = part.endIndex;
					// Leads to one onProgressUpdate on the UI thread for each section added.
					this.publishProgress(new Void[0]);
				}

				return null;
			}
		}).execute(new Void[0]);
		this.progressTracker = new SegmentIndex(cumulativeLengths, points);
	}

	public RouteDefinition(int index, RouteRequest meta,
						   com.welrira.net.protocol.objects.RouteDefinition definition, int currentWaypointIndex) {
		// Builds both distance helpers from the definition and passes them to the main
		// constructor.
		this(index, meta, definition, currentWaypointIndex, new CumulativeDistances(definition), new SegmentLengths(definition));
	}

	/**
	 * Keeps the point index of every Waypoint cue in navigation order, duplicates included.
	 */
	private static int[] buildWaypointIndices(com.welrira.net.protocol.objects.RouteDefinition data) {
		IntChunkList waypointsIdx = new IntChunkList();

		for(int i = 0; i < data.navigation.length; ++i) {
			RouteCue cue = data.navigation[i];
			if(cue.data instanceof Waypoint) {
				waypointsIdx.add(cue.index);
			}
		}

		return waypointsIdx.toArray();
	}

	/**
	 * One pass over the navigation cues fills pointsByIndex and gathers transport data: distinct
	 * non-null line names (kept in cities), the stop time of the first transport order, and the
	 * count of orders whose vehicleType is not 6.
	 */
	private RouteSummary createSummary(com.welrira.net.protocol.objects.RouteDefinition data, RouteRequest request) {
		ArrayList cities = new ArrayList();
		Long startTime = null;
		int segmentCount = 0;

		for(int i = 0; i < data.navigation.length; ++i) {
			RouteCue cue = data.navigation[i];
			int index = cue.index;
			List cuesAtIndex = (List)this.pointsByIndex.get(index);
			if(cuesAtIndex == null) {
				cuesAtIndex = new ArrayList();
				this.pointsByIndex.put(index, cuesAtIndex);
			}

			cuesAtIndex.add(cue);
			CueData cueData = cue.data;
			if(cueData instanceof PublicTransportOrder) {
				PublicTransportOrder order = (PublicTransportOrder)cueData;
				String orderLine = order.lineName;
				// The contains check keeps line names unique, in the order they are first seen.
				if(!cities.contains(orderLine) && orderLine != null) {
					cities.add(orderLine);
				}

				// Stays null when the route has no transport orders.
				if(startTime == null) {
					startTime = order.stop.time;
				}

				if(order.vehicleType != 6) {
					++segmentCount;
				}
			}
		}

		// Bounds are taken from the path point source at level 8.
		RouteSummary summary = new RouteSummary(data, request, cities, startTime, segmentCount, this.segmentProvider.getSegments((byte)8));
		return summary;
	}

	@Override
	public final int getType() {
		// The type comes from the request's kind, not from the definition.
		return this.meta.kind;
	}

	@Override
	public final com.welrira.net.protocol.objects.RouteDefinition getData() {
		return this.definition;
	}

	public final float getSegmentLengthAt(int segment) {
		return this.segmentLengthsRef.distanceAt(segment);
	}

	public final float getCumulativeLength(int segment) {
		// Indices past the table return 0 instead of throwing; negative indices still throw.
		return segment >= this.cumulativeLengths.length?0.0F:this.cumulativeLengths[segment];
	}

	public final boolean isTypeOne() {
		return this.meta.kind == 1;
	}

	public final boolean isTypeThree() {
		return this.meta.kind == 3;
	}

	public final boolean hasMoreWaypoints() {
		// True while at least one waypoint follows the current one.
		return this.currentWaypointIndex < this.waypoints.size() - 1;
	}

	@Override
	public final Collection<Waypoint> getAlerts() {
		// Returns the request's route points, not the waypoints taken from the definition.
		return this.meta.routePoints;
	}

	public final Waypoint nextWaypoint() {
		Integer fakeIndex = this.meta.userLocationIndex;
		int index = fakeIndex == null?1:fakeIndex.intValue();
		// Uses userLocationIndex, or 1 when it is null, into the request's route points. When that
		// index is out of range, it falls back to the waypoint at currentWaypointIndex.
		return index < this.meta.routePoints.size()?this.meta.routePoints.items[index]:this.waypoints.get(this.currentWaypointIndex);
	}

	public final int findNextLiveIndex(int from) {
		// The scan checks point i+1 for each segment i, so the last point it looks at is the one
		// at index end.
		int end = this.definition.getSegmentCount();

		// Returns the first segment i at or after from whose end point (i+1) carries a manoeuvre.
		// Returns the segment count when none does.
		for(int i = from; i < end; ++i) {
			List indexNavigationCueList = (List)this.pointsByIndex.get(i + 1);
			if(indexNavigationCueList != null) {
				Iterator iterator = indexNavigationCueList.iterator();

				while(iterator.hasNext()) {
					RouteCue cue = (RouteCue)iterator.next();
					if(cue.data instanceof Maneuver) {
						return i;
					}
				}
			}
		}

		return end;
	}

	public final RouteCue findLiveStop(int index) {
		// Throws if no cues exist at this index; returns null when cues exist but none is a
		// manoeuvre.
		Iterator iterator = ((List)this.pointsByIndex.get(index)).iterator();

		RouteCue cue;
		do {
			if(!iterator.hasNext()) {
				return null;
			}

			cue = (RouteCue)iterator.next();
		} while(!(cue.data instanceof Maneuver));

		return cue;
	}

	/**
	 * Until onPostExecute the copy may hold fewer sections than the final count. Callbacks in
	 * pendingUpdates say when more are added.
	 */
	public final synchronized List<RouteSectionIndex> getLiveMarkers() {
		// Returns a snapshot copy, safe to iterate while background building continues.
		return this.parts == null?Collections.emptyList():new ArrayList(this.parts);
	}

	public static boolean isAbroad(com.welrira.net.protocol.objects.RouteDefinition definition) {
		// A null flag counts as not abroad.
		Boolean abroad = definition.abroad;
		return abroad != null && abroad.booleanValue();
	}

	public final void removeListener(RouteSectionIndex.Callback listener) {
		// Removes one callback by equals. Callbacks are added straight to the public
		// pendingUpdates list.
		this.pendingUpdates.remove(listener);
	}

	@Override
	public final String toString() {
		return "routeDefinition: " + this.definition;
	}
}
