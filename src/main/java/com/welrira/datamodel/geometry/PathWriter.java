/*
 * Gathers three lists of one route's items for one tile through the package-private add methods
 * and hands them out together as a Result. The recorder is a separate public field that this class
 * never touches itself.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.geometry.model.LayerItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Everything of one route that falls into one tile: the recorded path pieces, the icons and the
 * placed points.
 */
public final class PathWriter {

    public final PathRecorder recorder = new PathRecorder();

    private final List<RankedIconItem> junctions = new ArrayList<RankedIconItem>();
    private final List<IndexedItem> segments = new ArrayList<IndexedItem>();
    private final List<LayerItem> points = new ArrayList<LayerItem>();

    final void addIcon(RankedIconItem item) {
        junctions.add(item);
    }

    final void addDrawable(IndexedItem item) {
        segments.add(item);
    }

    final void addPoint(LayerItem item) {
        points.add(item);
    }

    /**
     * Returns what was collected; with clear the writer starts empty again afterwards.
     */
    public final Result finish(boolean clear) {
        // The lists are copied before any clearing, so the Result stays intact when the writer is
        // emptied; without clear, the next finish returns these items again along with any new
        // ones.
        Result result = new Result(new ArrayList<RankedIconItem>(junctions),
            new ArrayList<IndexedItem>(segments), new ArrayList<LayerItem>(points));
        if (clear) {
            junctions.clear();
            segments.clear();
            points.clear();
        }
        return result;
    }

    public static final class Result {

        /**
         * Hold the copies made by finish; the writer keeps no reference to them.
         */
        public final Collection<RankedIconItem> junctions;
        public final Collection<IndexedItem> segments;
        public final Collection<LayerItem> points;

        Result(Collection<RankedIconItem> junctions, Collection<IndexedItem> segments,
            Collection<LayerItem> points) {
            this.junctions = junctions;
            this.segments = segments;
            this.points = points;
        }

    }

}
