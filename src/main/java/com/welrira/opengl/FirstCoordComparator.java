package com.welrira.opengl;

import android.util.Pair;

import com.welrira.opengl.api.HazeEntry;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders pairs by the first leg id, ascending; equal ids return 0, and an empty leg id array throws.
 */
public final class FirstCoordComparator implements Comparator {
    @Override
    public final int compare(final Object lhsMap, final Object rhsMap) {
        final Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>> lhs = (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>) lhsMap,
                rhs = (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>) rhsMap;

        return lhs.first.getSegment().getLegIds()[0] > rhs.first.getSegment().getLegIds()[0] ? 1
                : lhs.first.getSegment().getLegIds()[0] < rhs.first.getSegment().getLegIds()[0] ? -1 : 0;
    }
}
