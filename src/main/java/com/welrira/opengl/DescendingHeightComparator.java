/*
 * Orders haze entries by their segment duration, longest first; compare casts both arguments to
 * HazeEntry.
 */
package com.welrira.opengl;

import com.welrira.opengl.api.HazeEntry;

import java.util.Comparator;

public final class DescendingHeightComparator implements Comparator {

	@Override
	public final int compare(final Object entryA, final Object entryB) {
		return compareHeight((HazeEntry) entryA, (HazeEntry) entryB);
	}

    public static int compareHeight(final HazeEntry entryA, final HazeEntry entryB) {
        final double lhsDuration = entryA.getSegment().getDuration(), rhsDuration = entryB.getSegment().getDuration();

        // Example: durations 5.0 and 3.0 give -1, so the 5.0 entry sorts first; a NaN duration
        // ties with everything.
        return lhsDuration > rhsDuration ? -1 : (lhsDuration < rhsDuration ? 1 : 0);
    }
}
