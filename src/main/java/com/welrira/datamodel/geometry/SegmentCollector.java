/*
 * A PathSink that cuts each incoming path into Patch objects at once. It files them in a TreeMap
 * keyed by layer index, so iteration runs from the lowest index up. Coordinates are made relative
 * to the tile corner given at construction, and the cosine of its latitude scales longitude for
 * every patch.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.TileId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cuts the paths of one tile into patches, one bucket per layer index, in ascending layer order.
 */
final class SegmentCollector implements PathSink {

    final Map<Byte, List<Patch>> buckets = new TreeMap<Byte, List<Patch>>();

    private final double originLatitude;
    private final double originLongitude;
    private final float xScale;

    SegmentCollector(TileId region) {
        this.originLatitude = region.getLatitude();
        this.originLongitude = region.getLongitude();
        this.xScale = (float) Math.cos(Math.toRadians(originLatitude));
    }

    /**
     * The height is the path's width, the colour byte its texture flags and the index its layer.
     * Each patch keeps the order of its first point as its layer value.
     */
    @Override
    public final void addPath(List<PathPoint> points, float eleva, byte color, byte index) {
        // Paths with the same index share one bucket, and their patches are appended in the order
        // the paths arrive.
        List<Patch> bucket = buckets.get(index);
        if (bucket == null) {
            bucket = new ArrayList<Patch>();
            buckets.put(index, bucket);
        }
        int count = points.size();
        float[][] local = new float[count][];
        for (int i = 0; i < count; i++) {
            GeoLocation point = points.get(i).getPoint();
            local[i] = new float[] { (float) (point.getLongitude() - originLongitude),
                (float) (point.getLatitude() - originLatitude) };
        }
        float halfWidth = eleva / 2;
        float along = 0;
        for (int i = 0; i + 1 < count; i++) {
            // The mask reads the byte as 0 to 255, so a byte of -1 gives the flags 255 rather than
            // a negative number.
            Patch patch = new Patch(i > 0 ? local[i - 1] : null, local[i], local[i + 1],
                i + 2 < count ? local[i + 2] : null, halfWidth, along, xScale, color & 0xff,
                points.get(i).getOrder());
            bucket.add(patch);
            // A zero or negative height leaves along at 0, so no division by zero occurs.
            if (eleva > 0) {
                along += patch.length() / eleva;
            }
        }
    }

    /**
     * Every path is complete when it is added, so the end of a path needs no work.
     */
    @Override
    public final void finish() {
        // paths are cut into patches as they are added
    }

}
