/*
 * Sorts pairs whose first element is a HazeEntry by that entry's segment duration, longest first,
 * through the static compareHeight; the second element is ignored.
 */
package com.welrira.opengl;

import android.util.Pair;

import com.welrira.opengl.api.HazeEntry;

import java.util.Comparator;

public final class PairFirstComparator implements Comparator {
    private final DescendingHeightComparator heightComparator = new DescendingHeightComparator();

    @Override
    public final int compare(final Object lhs, final Object rhs) {
        final Pair<HazeEntry, ?> lhsPair = (Pair<HazeEntry, ?>) lhs, rhsPair = (Pair<HazeEntry, ?>) rhs;

        return DescendingHeightComparator.compareHeight(lhsPair.first, rhsPair.first);
    }
}
