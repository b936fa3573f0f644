/*
 * Walks a route's chunk levels from a start index toward a last index and records each chunk
 * crossing it finds, using the cluster list to locate chunks and the bounds to test the first
 * point.
 */
package com.welrira.utils;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.opengl.Cluster;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.RouteBounds;

import java.util.List;

public final class RouteVisibleChunksProvider
{
	/**
	 * Recursive: each call appends one crossing to expectedCrossingList, which is also the
	 * returned list, then continues from the end of that crossing.
	 */
	static List<ChunkCrossing> collectVisibleChunks(final HazeEntry entry, final int firstChunk, final int chunk, final int lastChunk, final List<ChunkCrossing> expectedCrossingList, final RouteBounds visibleChunksBounder, final List<Cluster> clusters)
	{
		ChunkCrossing chunkCrossing;

		List<ChunkCrossing> expected = expectedCrossingList;

		final List<FixedPointLocation> coordinates = entry.getSegment().getStartPoint().getPoints();
		boolean isFirst = chunk == firstChunk;
		final IntPair startChunk = findChunk(chunk, lastChunk, clusters);
		// Only the first call may start inside the bounds; then begin stays null and the crossing
		// is ENDING_CROSSING, or ALL_IN when no chunk is found.
		if (isFirst && visibleChunksBounder.contains(coordinates.get(chunk)))
		{
			chunkCrossing = new ChunkCrossing(null, startChunk);
		}
		else
		{
			if (startChunk == null) {
				return expected;
			}
			final IntPair endChunk = findChunk(startChunk.y, lastChunk, clusters);

			chunkCrossing = new ChunkCrossing(startChunk, endChunk);
		}

		expected.add(chunkCrossing);

		// continue only while the crossing leads into a following chunk
		if (
			chunkCrossing.begin == null && chunkCrossing.end == null ||
			chunkCrossing.begin != null && chunkCrossing.end == null ||
			!(chunkCrossing.begin == null && chunkCrossing.end != null ||
			chunkCrossing.begin != null && chunkCrossing.end != null)
			)
		{
			return expected;
		}
		// The next chunk is end.y, one past a level found at or after the current chunk, so chunk
		// grows each call and findChunk ends the walk at lastChunk. Example: chunk 2, lastChunk 6,
		// levels 3 and 5, first point outside: one BOTH_CROSSING (3,4)-(5,6), then chunk 6 finds
		// nothing.
		return collectVisibleChunks(entry, firstChunk, chunkCrossing.end.y, lastChunk, expected, visibleChunksBounder, clusters);
	}

	/**
	 * Returns the first cluster in list order whose level lies in [startPoint, endPoint) as
	 * (level, level + 1), or null.
	 */
	private static IntPair findChunk(int startPoint, int endPoint, List<Cluster> clusters)
	{
		for(Cluster cluster : clusters)
		{
			if(cluster.level >= startPoint && cluster.level < endPoint)
			{
				return new IntPair(cluster.level, cluster.level + 1);
			}
		}
		return null;
	}

	public enum LiveState
	{
		BOTH_CROSSING,
		BEGINNING_CROSSING,
		ENDING_CROSSING,
		ALL_IN
	}

	public static final class ChunkCrossing
	{
		public final IntPair begin;
		public final IntPair end;
		public final LiveState state;

		public ChunkCrossing(IntPair begin, IntPair end)
		{
			this.begin = begin;
			this.end = end;
			this.state = begin == null && end == null ? LiveState.ALL_IN :
					begin != null && end != null ? LiveState.BOTH_CROSSING :
							begin == null && end != null ? LiveState.ENDING_CROSSING :
									begin != null && end == null ? LiveState.BEGINNING_CROSSING :
											null;
		}
	}
}
