/*
 * Collects Extent points in an ArrayList and returns each point's position on insertion, so
 * callers can later fetch it through getItem.
 */
package com.welrira.datamodel.geometry;

import com.welrira.opengl.nodes.ItemProvider;
import java.util.ArrayList;
import java.util.List;

public final class PointStore implements ItemProvider {
    final List<Extent> points = new ArrayList<Extent>();

    @Override
    public final Extent getItem(int i) {
        return this.points.get(i);
    }

    /**
     * The returned index is the list size minus one after the append, so the first point gets 0
     * and the third gets 2.
     */
    public final int addPoint(Extent extent) {
        this.points.add(extent);
        return this.points.size() - 1;
    }

    public final int addPointXY(float x, float y) {
        return addPoint(new FloatPoint(x, y));
    }
}
