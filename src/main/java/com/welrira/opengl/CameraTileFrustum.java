/*
 * Extends the camera frustum with a tile level and tile-area bounds. After the base update
 * succeeds, computeLevel measures the ground width across the view to choose a level, and
 * computeBounds builds bounds from the same corners. If either step fails, the level falls back to
 * 16 and the bounds to a point pair at the camera center.
 */
package com.welrira.opengl;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.geo.Degrees;
import com.welrira.opengl.api.RouteBounds;

import java.util.Arrays;

public final class CameraTileFrustum extends CameraFrustum {
    private final Bounds.BoundsBuilder boundsBuilder;
    /**
     * Twelve slots: the eight base corners copied in, plus two mid-edge points in slots 8 to 11.
     */
    private double[] corners;

    public byte level;
    /**
     * This field is separate from the bounds field of CameraFrustum.
     */
    public Bounds bounds;

    public CameraTileFrustum() {
        this.corners = new double[12];
        this.boundsBuilder = new PointPair.GeodeticBounds();
    }

    @Override
    public final boolean update(Camera camera,
                                float left,
                                float bottom,
                                float right,
                                float top) {
        boolean success;
        if (super.update(camera, left, bottom, right, top) &&
                this.computeLevel(camera)) {
            this.computeBounds();
            success = true;
        } else {
            this.level = 16;
            this.bounds = new PointPair(camera.center);
            success = false;
        }
        return success;
    }

    private boolean computeLevel(Camera camera) {
        double[] corners = this.corners;
        this.copyCorners(corners);

        // Unprojects the left and right ends of the view's horizontal center line; the distance
        // between them is the ground width across the view.
        if (camera.unproject(-1, 0, corners, 8) &&
                camera.unproject(+1, 0, corners, 10)) {
            double left = corners[8];
            double right = corners[9];
            double top = corners[10];
            double bottom = corners[11];

            double height = FPSphericalProjection.distanceApproximated(
                    right,
                    left,
                    bottom,
                    top);
            double scale = height * camera.initialZoom * 4.294967296E09
                    / (camera.viewport.viewWidth * 360 * Degrees.latitudeDegreeLength());
            // Example: scale 300 gives scaleLog 8 and level 14, and scale 600 gives scaleLog 9 and
            // also level 14. A scale below 2 gives scaleLog 0 and level 22, clamped to 16. A
            // scaleLog of 22 gives 0, clamped to 1.
            int scaleLog = (int) (Math.log(Math.max(1.0, scale)) / Math.log(2.0));
            // Rounds the level up to an even value and clamps it to 1..16.
            int tileLevel = (scaleLog & 1) + (22 - scaleLog);
            int boundedTileLevel = Math.min(Math.max(1, tileLevel), 16);

            this.level = (byte) boundedTileLevel;
            return true;
        }
        return false;
    }

    /**
     * Reads the base corners that computeLevel copied in, so it must run after computeLevel.
     */
    private void computeBounds() {
        double[] corners = this.corners;

        double g2 = corners[0];
        double g3 = corners[1];
        double g4 = corners[2];
        double g5 = corners[3];
        double g6 = corners[4];
        double g7 = corners[5];
        double g8 = corners[6];
        double g9 = corners[7];

        this.bounds = this.boundsBuilder
                .reset()
                .extend(g3, g2)
                .extend(g5, g4)
                .extend(g7, g6)
                .extend(g9, g8)
                .build();
    }

    @Override
    public final RouteBounds copy() {
        return new CameraTileFrustum(this);
    }

    @Override
    public final Object clone() {
        return this.copy();
    }

    /**
     * Copies level, bounds and the corner buffer. A fresh builder is made because a builder is
     * reset and reused on each update.
     */
    private CameraTileFrustum(CameraTileFrustum that) {
        this.level = that.level;
        this.bounds = that.bounds == null ? null : that.bounds.copy();
        this.corners = that.corners == null ? null : Arrays.copyOf(that.corners,
                that.corners.length);
        this.boundsBuilder = new PointPair.GeodeticBounds();
    }
}
