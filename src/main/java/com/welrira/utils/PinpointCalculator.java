/*
 * Picks one location per route request token from candidate points along the segment's route. On
 * the first solve for a token it builds a priority queue of PinpointEntry candidates: each chunk
 * key's crossings with the visible bounds become points midway along the visible stretch, and
 * fillQueue adds two more at random fractions of the head's stretch. pop_it then takes entries
 * from that cached queue, skipping any whose endpoint pair another token has reserved, and records
 * the reservation and priority. refresh and accept clear the shared state.
 */
package com.welrira.utils;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.util.TimingLogger;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.HazeDebugLog;
import com.welrira.opengl.Cluster;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.LayoutSolver;
import com.welrira.opengl.api.RouteBounds;
import com.welrira.opengl.api.RouteBuilder;
import com.welrira.services.navigation.RouteMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public final class PinpointCalculator implements LayoutSolver
{
	/**
	 * Candidate queue per token; built once by solve and drained by pop_it, which never puts
	 * polled entries back, until refresh or accept clears it.
	 */
	private final Map<RouteToken , Queue<PinpointEntry>> pinpointsSetMap = new HashMap<>();
	private final RandomSource generator;
	/**
	 * Endpoint pairs currently reserved, mapped to the token holding them; pop_it releases a
	 * token's own pairs before picking again.
	 */
	private final Map<EndpointPair, RouteToken> usedPinpoints = new HashMap<>();
	/**
	 * Priority of the entry last reserved for each token, read by getIndex.
	 */
	private final Map<RouteToken, Integer> indeces = new HashMap<>();
	/**
	 * Random fraction pair per token for fillQueue; accept clears it but refresh does not, so
	 * after refresh a token reuses its fractions.
	 */
	private final Map<RouteToken, Pair<Float, Float>> floatMap = new HashMap<>();

	public PinpointCalculator(RandomSource uniformRandom)
	{
		this.generator = uniformRandom;
	}

	@Override
	public final GeoLocation solve(HashMap<IntPair, List<RouteToken>> chunkHashes, HazeEntry entry, RouteBounds bounds, RouteBuilder builder)
	{
		RouteToken hash = entry.getSegment().getRequest();
		long timeStart = System.currentTimeMillis();

		// The queue is built only on the first call for a token; later calls only pop from the
		// cached queue.
		if(!pinpointsSetMap.containsKey(hash)){
			TimingLogger log = new TimingLogger("TIMELOG2", "calculatePinpoints");

			RouteToken segmentHash = entry.getSegment().getRequest();
			Queue<PinpointEntry> pinpointSet = new PriorityQueue<>();

			List<Cluster> clusters = builder.buildAll(new ArrayList<>(entry.getSegment().getStartPoint().getPoints()), entry.getSegment().getDistanceInfo().renderer);
			log.addSplit("init");
			for(Map.Entry<IntPair, List<RouteToken>> set: chunkHashes.entrySet())
			{
				IntPair chunkPoint = set.getKey();
				// First and current chunk are both key.x, so the scan starts at key.x and
				// findChunk only considers levels below key.y.
				List<RouteVisibleChunksProvider.ChunkCrossing> temp = RouteVisibleChunksProvider.collectVisibleChunks(entry, chunkPoint.x, chunkPoint.x, chunkPoint.y, new ArrayList<RouteVisibleChunksProvider.ChunkCrossing>(), bounds, clusters);
				log.addSplit("get indices");

				// Priority is the number of tokens sharing this chunk key; the queue head has the
				// lowest priority.
				int priority = set.getValue().size();
				for(RouteVisibleChunksProvider.ChunkCrossing chunksCrossing: temp)
				{
					if (chunksCrossing.state != null)
					{
						switch (chunksCrossing.state)
						{
							case BOTH_CROSSING:
								// begin and end are (level, level + 1) pairs from findChunk.
								// adjustPosition bisects from the middle of each one's span for
								// the bounds edge; start is begin's span length minus that edge
								// position, and finish is the edge position along end's span.
								IntPair begin = chunksCrossing.begin;
								IntPair end = chunksCrossing.end;
								RouteMetrics metrics = entry.getSegment().getStartPoint();

								float distance = metrics.distanceBetween(begin.x, begin.y);
								float offset = distance / 2f;
								float adjust = adjustPosition(metrics, begin.x, offset, offset, true, bounds);
								float start = distance - adjust;

								float distance2 = metrics.distanceBetween(end.x, end.y);
								float offset2 = distance2 / 2f;
								float adjust2 = adjustPosition(metrics, end.x, offset2, offset2, false, bounds);
								float finish = adjust2;

								pinpointSet.add(createMidEntry(entry,
										priority,
										chunkPoint,
										metrics,
										begin.y,
										start,
										end.x,
										finish));
								break;
							// Only the beginning is clipped: the stretch runs from begin.y to
							// key.y with finish 0.
							case BEGINNING_CROSSING:
								IntPair beginBEGINNING = chunksCrossing.begin;
								RouteMetrics metricsBEGINNING = entry.getSegment().getStartPoint();

								float distanceBEGINNING = metricsBEGINNING.distanceBetween(beginBEGINNING.x, beginBEGINNING.y);
								float offsetBEGINNING = distanceBEGINNING / 2f;
								float adjustBEGINNING = adjustPosition(metricsBEGINNING, beginBEGINNING.x, offsetBEGINNING, offsetBEGINNING, true, bounds);
								float startBEGINNING = distanceBEGINNING - adjustBEGINNING;

								pinpointSet.add(createMidEntry(entry,
										priority,
										chunkPoint,
										metricsBEGINNING,
										beginBEGINNING.y,
										startBEGINNING,
										chunkPoint.y,
										0));
								break;
							// Only the end is clipped: the stretch runs from key.x, with start 0,
							// to end.x.
							case ENDING_CROSSING:
								IntPair endENDING = chunksCrossing.end;
								RouteMetrics metricsENDING = entry.getSegment().getStartPoint();

								float distanceENDING = metricsENDING.distanceBetween(endENDING.x, endENDING.y);
								float offsetENDING = distanceENDING / 2f;
								float adjustENDING = adjustPosition(metricsENDING, endENDING.x, offsetENDING, offsetENDING, false, bounds);
								float finishENDING = adjustENDING;

								pinpointSet.add(createMidEntry(entry,
										priority,
										chunkPoint,
										metricsENDING,
										chunkPoint.x,
										0,
										endENDING.x,
										finishENDING));
								break;
							// No clipping: with start and finish 0 the point sits halfway from
							// key.x to key.y, for example 50 along a distance of 100.
							case ALL_IN:
								pinpointSet.add(createMidEntry(entry,
										priority,
										chunkPoint,
										entry.getSegment().getStartPoint(),
										chunkPoint.x,
										0,
										chunkPoint.y,
										0));
								break;
						}
					}
				}
				log.addSplit("get middle point");
			}

			// Must run after all crossings are queued, since it copies the stretch of the current
			// head.
			fillQueue(pinpointSet, entry);

			pinpointsSetMap.put(segmentHash, pinpointSet);

			log.addSplit("setting values");

			log.dumpToLog();
		}
		return pop_it(entry);
	}

	@Override
	public final void refresh()
	{
		// Drops queues, reservations and indices but keeps floatMap, unlike accept.
		pinpointsSetMap.clear();
		usedPinpoints.clear();
		indeces.clear();
	}

	@Override
	public final int getIndex(HazeEntry entry)
	{
		RouteToken hash = entry.getSegment().getRequest();
		// Falls back to 0 for a token never solved; pop_it also leaves 0 when it reserves nothing.
		return indeces.containsKey(hash) ? indeces.get(hash) : 0;
	}

	/**
	 * Pair of coordinate points taken from a chunk key; equality compares first with first and
	 * second with second, so order matters.
	 */
	public static class EndpointPair{
		public final GeoLocation first;
		public final GeoLocation second;

		public EndpointPair(GeoLocation first, GeoLocation second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public boolean equals(Object obj)
		{
			if(obj.getClass().equals(EndpointPair.class)){
				if(this == obj) {
					return true;
				} else {
					EndpointPair another = (EndpointPair) obj;
					if(this.first.equals(another.first) && this.second.equals(another.second)){
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}

		@Override
		public String toString()
		{
			return first.toString() + " -_-_-_- " + second.toString();
		}
	}

	/**
	 * Resets all four maps, so the next solve for any token rebuilds its queue and draws fresh
	 * fractions.
	 */
	@Override
	public final void accept(List<HazeEntry> mapHashes)
	{
		usedPinpoints.clear();
		indeces.clear();
		pinpointsSetMap.clear();
		floatMap.clear();
	}

	private GeoLocation pop_it(HazeEntry entry)
	{
		GeoLocation retVal = null;
		RouteToken itemHash = entry.getSegment().getRequest();
		RouteToken segmentHash = entry.getSegment().getRequest();
		// Reset first, so getIndex reads 0 unless a free entry is reserved below.
		indeces.put(segmentHash, 0);

		// Releases every pair this token reserved on an earlier call, so its own previous pick is
		// free again.
		for(Iterator<Map.Entry<EndpointPair, RouteToken>> iterator = usedPinpoints.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<EndpointPair, RouteToken> pair = iterator.next();
			if(pair.getValue().equals(segmentHash)) {
				iterator.remove();
			}
		}

		PinpointEntry pinpoint = null;
		do {
			if(pinpointsSetMap.get(itemHash).isEmpty()) {
				pinpoint = null;
				break;
			}
			pinpoint = pinpointsSetMap.get(itemHash).poll();
			// entries without a positive priority are returned without reserving their endpoints
			if(pinpoint.priority <= 0)
				break;

			boolean free = true;
			// Reservations are matched by a scan that compares each key with EndpointPair.equals.
			for(Iterator<Map.Entry<EndpointPair, RouteToken>> iterator = usedPinpoints.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<EndpointPair, RouteToken> pair = iterator.next();
				if(pair.getKey().equals(pinpoint.pair)) {
					free = false;
					break;
				}
			}
			// A free pair is reserved for this token; a taken one is discarded for good, since
			// poll already removed it.
			if(free){
				indeces.put(itemHash, pinpoint.priority);
				usedPinpoints.put(pinpoint.pair, itemHash);
				break;
			}

		} while(true);

		if(pinpoint != null) {
			retVal = pinpoint.point;
		}

		HazeDebugLog.noOpD();
		return retVal;
	}

	/**
	 * Adds two forward entries over the same stretch as the current head, placed at the token's
	 * two fractions instead of halfway; with an empty queue nothing is added.
	 */
	private void fillQueue(Queue<PinpointEntry> entries, HazeEntry entry){
		RouteToken itemHash = entry.getSegment().getRequest();

		PinpointEntry oldEntry = entries.peek();

		if(oldEntry != null) {

			Pair<Float, Float> pair;
			if(floatMap.containsKey(itemHash)) {
				pair = floatMap.get(itemHash);

			} else {
				// One fraction is asked for from 0.7 to 0.9 and the other from 0.1 to 0.3, their
				// order chosen by nextBoolean, then cached for the token.
				boolean isFirst = generator.nextBoolean();
				float val1 = isFirst ? generator.nextFloatInRange(0.7f, 0.9f) : generator.nextFloatInRange(0.1f, 0.3f);
				float val2 = isFirst ? generator.nextFloatInRange(0.1f, 0.3f) : generator.nextFloatInRange(0.7f, 0.9f);
				pair = new Pair<>(val1, val2);
				floatMap.put(itemHash, pair);
			}

			for(int i = 0; i < 2; i++) {
				float counter = i == 0 ? pair.first : pair.second;
				// Worked: stretch distance 100, start 10, finish 20 and fraction 0.8 give 0.8 ×
				// (100 + 20) − 0.8 × 10 = 88.
				PinpointEntry newEntry = createEntry(true,
						counter,
						entry,
						oldEntry.priority,
						oldEntry.endChunk,
						entry.getSegment().getStartPoint(),
						oldEntry.startChunk.x,
						oldEntry.startOffset,
						oldEntry.startChunk.y,
						oldEntry.endOffset);

				entries.add(newEntry);
			}
		}
	}

	/**
	 * A candidate location together with the stretch it came from (startChunk and the two offsets)
	 * and the chunk key (endChunk) whose two coordinates form its reservation pair.
	 */
	public static final class PinpointEntry implements Comparable
	{
		public final float distance;
		public final int priority;
		public final boolean forward;
		public final GeoLocation point;
		public final IntPair startChunk;
		public final IntPair endChunk;
		public final float startOffset, endOffset;
		public final EndpointPair pair;

		public PinpointEntry(HazeEntry entry, int priority, float distance, boolean forward, GeoLocation point, IntPair startChunk, float startOffset, float endOffset, IntPair endChunk)
		{
			this.distance = distance;
			this.priority = priority;
			this.forward = forward;
			this.point = point;
			this.startChunk = startChunk;
			this.startOffset = startOffset;
			this.endOffset = endOffset;
			this.endChunk = endChunk;

			final List<FixedPointLocation> coordinates = entry.getSegment().getStartPoint().getPoints();
			pair = new EndpointPair(coordinates.get(endChunk.x), coordinates.get(endChunk.y));
		}

		@Override
		public int compareTo(@NonNull Object another)
		{
			// Ranks higher priority as greater, then forward over non-forward, then smaller
			// distance as greater, and never returns 0; PriorityQueue polls the least, so the
			// lowest priority comes first, mid entries before fillQueue's, and larger distances
			// first.
			PinpointEntry anothr = (PinpointEntry) another;
			return this.priority >= anothr.priority && (
					this.priority > anothr.priority ||
							(this.forward || !anothr.forward) && (
									(this.forward && !anothr.forward) ||
											!(this.distance > anothr.distance))) ? 1 : -1;
		}
	}

	/**
	 * Bisects along chunk from pos: each pass tests whether the point is inside the bounds, halves
	 * step and moves by it, forward moving ahead while outside and back while inside, backward the
	 * reverse. It stops once step drops under 0.01; from pos and step 50 it moves 13 times, the
	 * last by about 0.006.
	 */
	private static float adjustPosition(final RouteMetrics metrics, final int chunk, final float pos, float step, final boolean forward, final RouteBounds visibleChunksBounder){
		float shift = pos;

		GeoLocation point;
		while(true) {
			point = metrics.pointAt(chunk, shift);
			boolean inside = visibleChunksBounder.contains(point);
			if (step >= 0.01f)
			{
				step /= 2f;
				shift += forward ? (!inside ? step : -step) : (inside ? step : -step);
			} else {
				break;
			}
		}

		return shift;
	}

	/**
	 * Places the point at updateStep × (distance + finish − start) from x, where distance spans x
	 * to y; step 0.5, distance 100, start 10 and finish 20 give 55.
	 */
	private static PinpointEntry createEntry(boolean directUpdate, float updateStep, HazeEntry entry, int priority, IntPair endHandle, RouteMetrics m, int x, float start, int y, float finish){
		float distance = m.distanceBetween(x, y);

		float position = (distance + finish)*updateStep - start*updateStep;

		IntPair chunkPoint = new IntPair(x, y);
		PinpointEntry newEntry;
		// A negative position, such as distance 0, start 10 and finish 0 giving −5 at step 0.5, is
		// recomputed from x − 1 as distanceBetween(x − 1, y) − start × (1 − updateStep).
		if (position < 0)
		{
			int newX = x - 1;
			position = m.distanceBetween(newX, y) - start + start*updateStep;

			newEntry = new PinpointEntry(entry,
					priority,
					position,
					directUpdate,
					m.pointAt(newX, position),
					chunkPoint,
					start,
					finish,
					endHandle);
		} else {
			newEntry = new PinpointEntry(entry,
					priority,
					position,
					directUpdate,
					m.pointAt(x, position),
					chunkPoint,
					start,
					finish,
					endHandle);
		}
		return newEntry;
	}

	/**
	 * Mid entries use fraction 0.5 and are marked non-forward.
	 */
	private static PinpointEntry createMidEntry(HazeEntry entry, int priority, IntPair endHandle, RouteMetrics m, int x, float start, int y, float finish){
		return createEntry(false, 0.5f, entry, priority, endHandle, m, x, start, y, finish);
	}

}
