/*
 * Compares pairs of a haze entry and its per-variant visibility map by counting the variants
 * flagged occluded in each map; the entry itself takes no part in the comparison.
 */
package com.welrira.opengl;

import android.util.Pair;

import com.welrira.opengl.api.HazeEntry;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders pairs by how many variants are marked occluded, fewest first. Equal counts compare as
 * equal.
 */
public final class VisibleCountComparator implements Comparator {
    @Override
    public final int compare(final Object lhs, final Object rhs) {
        final Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>> lhsCount = (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>) lhs,
                rhsCount = (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>) rhs;

        return Integer.compare(countVisible(lhsCount.second), countVisible(rhsCount.second));
    }

    /**
     * Counts the occluded flags. For example, a map with TOP_LEFT and BOTTOM_RIGHT occluded yields
     * 2, and an empty map yields 0.
     */
    private static int countVisible(final Map<EHazeVariant, VisibilityInfo> occlusionSet) {
        int count = 0;
        for (final VisibilityInfo occlusionInfo : occlusionSet.values()) {
            count = occlusionInfo.occluded ? count + 1 : count;
        }

        return count;
    }
}
