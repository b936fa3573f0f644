/*
 * Turns one segment of a path into six triangle corners for a widening shader. A caller builds one
 * Patch per pair of consecutive points, together with the neighbouring points, and then calls
 * triangulate. That method finds the left normal in a space where longitude is scaled by xScale
 * and mitres it with the neighbour's normal at joined ends. It then asks the MappingSource for
 * texture coordinates and emits two triangles. Each Corner keeps the path point and the signed
 * offset apart, so the widening is done later from these values.
 */
package com.welrira.datamodel.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One segment of a wide path in tile coordinates (degrees from the tile corner), with the points
 * before and after it so the segment can be joined to its neighbours. It is cut into two triangles
 * whose corners carry the segment point, the offset to the path's edge and the limits the shaders
 * clamp that offset with.
 */
final class Patch {

    /**
     * Gives the texture mapping of a patch.
     */
    interface MappingSource {
        Patch.Mapping mappingFor(Patch patch);
    }

    /**
     * Maps the coordinate along the path (in path widths) and across it (0 on the left edge, 1 on
     * the right) into texture coordinates.
     */
    interface Mapping {
        float mapX(float value);

        float mapY(float value);
    }

    /**
     * A corner of a triangle: the point of the path, the offset to the edge, the length that limits
     * the offset with its width to length ratio, and the texture coordinates x and y.
     */
    static final class Corner implements Extent {
        final float x;
        final float y;
        final Patch owner;
        private final float pointX;
        private final float pointY;
        private final float offsetX;
        private final float offsetY;
        private final float length;
        private final float widthToLength;

        Corner(Patch owner, float pointX, float pointY, float offsetX, float offsetY, float length,
            float widthToLength, float x, float y) {
            this.owner = owner;
            this.pointX = pointX;
            this.pointY = pointY;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.length = length;
            this.widthToLength = widthToLength;
            this.x = x;
            this.y = y;
        }

        /**
         * The Extent getters carry the corner's data: min X and Y give the path point, max X and Y
         * the signed offset, min Z the length limit and max Z the width to length ratio.
         */
        public final float getMinX() {
            return pointX;
        }

        public final float getMaxX() {
            return offsetX;
        }

        public final float getMinY() {
            return pointY;
        }

        public final float getMaxY() {
            return offsetY;
        }

        public final float getMinZ() {
            return length;
        }

        public final float getMaxZ() {
            return widthToLength;
        }
    }

    /**
     * Texture band bits read by the MappingSource; SegmentBuffer sets 8 for one-way roads and 16
     * for the second one-way band.
     */
    final int flags;
    final int layer;

    private final float[] previous;
    private final float[] start;
    private final float[] end;
    private final float[] next;
    private final float halfWidth;
    private final float along;
    private final float xScale;

    /**
     * Points are {x, y} in degrees of longitude and latitude; previous and next may be null at the
     * ends of the path. xScale is the cosine of the latitude, which makes a degree of longitude as
     * long as a degree of latitude. along is the distance from the path's start to start, in path
     * widths.
     */
    Patch(float[] previous, float[] start, float[] end, float[] next, float halfWidth, float along,
        float xScale, int flags, int layer) {
        this.previous = previous;
        this.start = start;
        this.end = end;
        this.next = next;
        this.halfWidth = halfWidth;
        this.along = along;
        this.xScale = xScale;
        this.flags = flags;
        this.layer = layer;
    }

    /**
     * Length of the segment in degrees of latitude.
     */
    final float length() {
        return distance(start, end);
    }

    private float distance(float[] a, float[] b) {
        // Longitude differences are multiplied by xScale first, so at latitude 60 (xScale 0.5) a
        // step of 0.002 in longitude and 0 in latitude has a length of 0.001.
        return (float) Math.hypot((b[0] - a[0]) * xScale, b[1] - a[1]);
    }

    /**
     * Left normal of the segment from a to b, in the scaled space, or null for a zero length.
     */
    private float[] normal(float[] a, float[] b) {
        float dx = (b[0] - a[0]) * xScale;
        float dy = b[1] - a[1];
        float length = (float) Math.hypot(dx, dy);
        // Two equal points have no direction; the null makes triangulate skip the patch and keeps
        // such a neighbour from bending the join.
        if (length == 0) {
            return null;
        }
        // Rotating (dx, dy) a quarter turn counter-clockwise points to the left; corners with side
        // -1 flip it to the right.
        return new float[] { -dy / length, dx / length };
    }

    /**
     * The offset to the left edge at a point: the segment's normal, or the mitre of both normals
     * when the point joins two segments. Returned in degrees, with the length limit appended.
     */
    private float[] offsetAt(float[] own, float[] neighbourNormal, float ownLength, float neighbourLength) {
        float nx = own[0];
        float ny = own[1];
        float limit = ownLength;
        if (neighbourNormal != null) {
            float mx = nx + neighbourNormal[0];
            float my = ny + neighbourNormal[1];
            float m = (float) Math.hypot(mx, my);
            // Opposite normals, where the path turns straight back, sum to almost zero; the plain
            // normal is then kept rather than dividing by that tiny sum.
            if (m > 1e-6f) {
                mx /= m;
                my /= m;
                float cos = mx * nx + my * ny;
                // Dividing the unit bisector by its cosine to the own normal keeps the edge half a
                // width from both segments: normals (0, 1) and (1, 0) give the bisector (0.707,
                // 0.707), cos 0.707 and the offset (1, 1), about 1.41 half widths.
                nx = mx / cos;
                ny = my / cos;
                // A mitred offset may reach no further than the shorter of the two segments.
                limit = Math.min(ownLength, neighbourLength);
            }
        }
        // The x part is divided by xScale to turn the scaled space back into degrees of longitude.
        return new float[] { nx * halfWidth / xScale, ny * halfWidth, limit };
    }

    /**
     * Two triangles covering the segment, or nothing for a segment of zero length. With
     * joinStart or joinEnd the corners at that end follow the mitre with the neighbouring
     * segment, so consecutive patches meet without gaps.
     */
    final List<Patch.Corner> triangulate(boolean joinStart, boolean joinEnd, Patch.MappingSource source) {
        float[] normal = normal(start, end);
        if (normal == null) {
            return Collections.emptyList();
        }
        float length = length();
        // A neighbour is only used at an end the caller asks to join and that has a neighbouring
        // point.
        float[] previousNormal = joinStart && previous != null ? normal(previous, start) : null;
        float[] nextNormal = joinEnd && next != null ? normal(end, next) : null;
        float[] a = offsetAt(normal, previousNormal, length, previousNormal != null ? distance(previous, start) : 0);
        float[] b = offsetAt(normal, nextNormal, length, nextNormal != null ? distance(end, next) : 0);

        Patch.Mapping mapping = source.mappingFor(this);
        float width = 2 * halfWidth;
        float alongStart = mapping.mapX(along);
        // The end coordinate advances by the segment's length in path widths: a length of 0.003 at
        // a width of 0.001 adds 3. A zero width gives both ends the same coordinate.
        float alongEnd = mapping.mapX(along + (width > 0 ? length / width : 0));
        float left = mapping.mapY(0f);
        float right = mapping.mapY(1f);

        // Side 1 puts the offset on the left edge with texture y mapped from 0, and side -1 puts
        // it on the right edge with y mapped from 1.
        Corner startLeft = corner(start, a, 1, alongStart, left);
        Corner startRight = corner(start, a, -1, alongStart, right);
        Corner endLeft = corner(end, b, 1, alongEnd, left);
        Corner endRight = corner(end, b, -1, alongEnd, right);

        List<Patch.Corner> corners = new ArrayList<Patch.Corner>(6);
        // Once widened, both triangles share the diagonal from startLeft to endRight and wind the
        // same way.
        corners.add(startLeft);
        corners.add(startRight);
        corners.add(endRight);
        corners.add(startLeft);
        corners.add(endRight);
        corners.add(endLeft);
        return corners;
    }

    private Corner corner(float[] point, float[] offset, int side, float u, float v) {
        // The third offset entry is the length limit; the ratio falls back to 0 when the limit is
        // not positive, so no division by zero reaches the corner.
        float limit = offset[2];
        return new Corner(this, point[0], point[1], side * offset[0], side * offset[1], limit,
            limit > 0 ? halfWidth / limit : 0, u, v);
    }

}
