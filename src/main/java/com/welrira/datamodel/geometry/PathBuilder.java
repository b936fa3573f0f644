/*
 * Splits a stream of path points at tile boundaries and records each tile's piece in that tile's
 * recorder from cache. process walks consecutive points. When a point leaves the current tile,
 * process computes where the segment crosses the tile edge, ends the current piece there, steps to
 * the neighbouring tile and continues from the crossing. append buffers points for the tile being
 * filled, and flush hands a copy of the buffer to that tile's PathRecorder followed by a finish.
 * State lasts only for one process call.
 */
package com.welrira.datamodel.geometry;

import com.welrira.MathUtils;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.geo.GeoPoints;

import java.util.ArrayList;
import java.util.List;

public final class PathBuilder {

    private PathRecorder output;
    private PathPoint lastPoint;
    /**
     * lastGrid is the tile whose points are in buffer, and currentGrid is the tile holding
     * lastPoint. They differ right after a boundary crossing.
     */
    private TileId lastGrid;
    private TileId currentGrid;
    private final byte zoom;
    private final double scale;
    private final boolean simplify;
    private final List<PathPoint> buffer;
    public final PathCache cache;

    public PathBuilder(byte zoom, double scale, boolean simplify) {
        this.zoom = zoom;
        this.scale = scale;
        this.simplify = simplify;
        this.buffer = new ArrayList<PathPoint>();
        this.cache = new PathCache();
    }

    private void append(PathPoint crossing) {
        // Still in the buffered tile, so the buffer's last entry must be lastPoint, matched by
        // identity or by equal order and location. Otherwise the pieces would not chain, and the
        // state is rejected.
        if (currentGrid.equals(lastGrid)) {
            PathPoint prev = lastPoint;
            PathPoint poc = buffer.get(buffer.size() - 1);
            boolean proc = prev == null ? poc == null
                    : poc != null && prev.getOrder() == poc.getOrder()
                            && prev.getPoint().equals(poc.getPoint());
            if (!proc) {
                throw new IllegalStateException();
            }
            buffer.add(crossing);
        } else {
            // A new tile starts: the old piece is flushed, and the new one opens with lastPoint,
            // which is the first point or the crossing the previous piece ended on, so adjacent
            // pieces share that point.
            if (lastGrid != null) {
                flush();
            }
            buffer.add(lastPoint);
            buffer.add(crossing);
            lastGrid = currentGrid;
        }
    }

    private void flush() {
        int flags = simplify ? 4 : 0;
        if (lastGrid != null) {
            this.output = cache.get(lastGrid).recorder;
            // The buffer is copied because it is cleared below while PathRecorder keeps the list
            // it is given.
            output.addPath(new ArrayList<PathPoint>(buffer), (float) (scale * 1.0),
                (byte) flags, (byte) 0);
        }
        if (output != null) {
            output.finish();
        }
        buffer.clear();
    }

    private static final class Crossing implements PathPoint {

        private final GeoLocation point;
        private final int order;

        Crossing(GeoLocation obj, int ordinal) {
            this.point = obj;
            this.order = ordinal;
        }

        @Override
        public final int getOrder() {
            return order;
        }

        @Override
        public final GeoLocation getPoint() {
            return point;
        }

    }

    public final void process(List<PathPoint> points) {
        for (PathPoint point : points) {
            // The first point only fixes the starting tile, and segments begin with the second
            // point.
            if (lastPoint == null) {
                lastPoint = point;
                currentGrid = TileId.tileOfPoint(
                    zoom, lastPoint.getPoint());
                continue;
            }
            // The same point is retried after each crossing, so a segment spanning several tiles
            // yields one crossing per tile edge.
            while (point != null) {
                if (GeoPoints.contains(
                    currentGrid.boundsOf(false), point.getPoint())) {
                    append(point);
                    lastPoint = point;
                    point = null;
                } else {
                    PointPair bounds = currentGrid.boundsOf(true);
                    FixedPointLocation frame = FixedPointLocation
                        .fromLocation(bounds.first);
                    FixedPointLocation frameEnd = FixedPointLocation.fromLocation(bounds.second);
                    FixedPointLocation start = FixedPointLocation.fromLocation(lastPoint
                        .getPoint());
                    FixedPointLocation end = FixedPointLocation.fromLocation(point.getPoint());
                    // The start coordinates are longs, so the products below are computed in 64
                    // bits before the int cast.
                    long startLatitude = start.latitude;
                    long startLongitude = start.longitude;
                    int endLatitude = end.latitude;
                    int endLongitude = end.longitude;
                    int northBound = frame.latitude;
                    int southBound = frameEnd.latitude;
                    int westBound = frame.longitude;
                    int eastBound = frameEnd.longitude;
                    FixedPointLocation latHit = null, lonHit = null;
                    int latDirection = 0;
                    int lonDirection = 0;
                    long dy = (endLatitude - startLatitude);
                    long dx = (endLongitude - startLongitude);
                    // Each test intersects the segment with the line of the bound it passes, using
                    // the segment's slope. Directions 1 and 2 later step the upper half of the
                    // tile code, and 4 and 8 step the lower half.
                    if (endLatitude >= southBound) {
                        int hitLongitude = (int) ((southBound - startLatitude)
                            * dx / dy + startLongitude);
                        latHit = FixedPointLocation.of(
                            southBound, hitLongitude);
                        latDirection = 1;
                    } else if (endLatitude < northBound) {
                        int hitLongitude = (int) ((northBound - startLatitude)
                            * dx / dy + startLongitude);
                        latHit = FixedPointLocation.of(
                            northBound, hitLongitude);
                        latDirection = 2;
                    }
                    if (endLongitude >= eastBound) {
                        int hitLatitude = (int) ((eastBound - startLongitude)
                            * dy / dx + startLatitude);
                        lonHit = FixedPointLocation.of(hitLatitude,
                            eastBound);
                        lonDirection = 4;
                    } else if (endLongitude < westBound) {
                        int hitLatitude = (int) ((westBound - startLongitude)
                            * dy / dx + startLatitude);
                        lonHit = FixedPointLocation.of(hitLatitude,
                            westBound);
                        lonDirection = 8;
                    }
                    // The nearer hit is the edge crossed first. At equal distances both hits must
                    // be the same corner, and both direction bits are kept so the step moves
                    // diagonally.
                    double hitLatDistance = latHit != null ? Math.hypot(latHit.latitude
                        - startLatitude, latHit.longitude
                        - startLongitude) : Double.POSITIVE_INFINITY;
                    double hitLonDistance = lonHit != null ? Math.hypot(lonHit.latitude
                        - startLatitude, lonHit.longitude - startLongitude)
                        : Double.POSITIVE_INFINITY;
                    FixedPointLocation crossing;
                    int direction;
                    if (hitLatDistance < hitLonDistance) {
                        crossing = latHit;
                        direction = latDirection;
                    } else if (hitLonDistance < hitLatDistance) {
                        crossing = lonHit;
                        direction = lonDirection;
                    } else if (lonHit.equals(latHit)) {
                        direction = latDirection | lonDirection;
                        crossing = lonHit;
                    } else {
                        throw new IllegalStateException();
                    }
                    PathPoint prev = lastPoint;
                    // shift is the fraction of the segment before the crossing, such as 0.25 for a
                    // hit 30 units along a 120-unit segment. The crossing's order is interpolated
                    // between the two orders at that fraction and rounded.
                    double shift = Math.min(hitLatDistance, hitLonDistance)
                        / Math.hypot(dx, dy);
                    int ordinal = (int) (MathUtils.lerp(
                        prev.getOrder(), point.getOrder(), shift) + 0.5);
                    Crossing cross = new Crossing(crossing, ordinal);
                    append(cross);
                    // step into the neighbouring tile on the crossed side
                    TileId base = currentGrid;
                    // code packs two 16-bit coordinates, and span is one tile at this level on a
                    // 32-bit scale. At level 16 a step changes a coordinate by 1, and at level 14
                    // by 4.
                    int span = (1 << (32 - base.level));
                    int dynamic = base.code & 0xffff0000;
                    if ((direction & 1) != 0) {
                        dynamic += span;
                    } else if ((direction & 2) != 0) {
                        dynamic -= span;
                    }
                    // The lower half is shifted up so the step wraps within 16 bits, then shifted
                    // back and masked into the result.
                    int row = base.code << 16;
                    if ((direction & 4) != 0) {
                        row += span;
                    } else if ((direction & 8) != 0) {
                        row -= span;
                    }
                    dynamic = dynamic | (row >> 16) & 0xffff;
                    currentGrid = new TileId(
                        dynamic, base.level);
                    lastPoint = cross;
                    // The crossing must lie inside the new tile's bounds, which checks the
                    // stepping arithmetic against boundsOf.
                    if (!GeoPoints.contains(currentGrid.boundsOf(true),
                        lastPoint.getPoint())) {
                        throw new IllegalStateException();
                    }
                }
            }
        }
        // The last piece is flushed and all tile state is cleared. A list of one point therefore
        // records nothing, and the next call starts a separate path.
        flush();
        output = null;
        lastPoint = null;
        lastGrid = null;
        currentGrid = null;
    }
}
