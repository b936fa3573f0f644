/*
 * Turns the camera's view into a geographic quadrilateral. update unprojects four screen corners
 * into a shared array, then derives a bounding box, a Bounds object, four edge half-planes and the
 * four corner locations with their pairs. contains checks a location against the box first and
 * then against each edge. The getters return what the last successful update produced, and copy
 * duplicates that state into a new instance.
 */
package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.opengl.api.RouteBounds;

import java.util.Arrays;

public class CameraFrustum implements RouteBounds {
    /**
     * Edges of the unprojected quadrilateral, each set from two consecutive corners.
     */
    private HalfPlane leftPlane, bottomPlane, rightPlane, topPlane;
    /**
     * Axis-aligned box around the four corners; contains uses it as a quick reject before the
     * half-plane tests.
     */
    private double minX, maxX, minY, maxY;
    /**
     * Four corners as x,y pairs. Even slots hold the x values that contains compares with
     * longitude, and odd slots the y values it compares with latitude.
     */
    private double[] corners;

    /**
     * Reused on every update and reset before each rebuild.
     */
    PointPair.GeodeticBounds builder;
    Bounds bounds;

    private GeoLocation northEast, northWest, southEast, southWest;

    private MutablePair<GeoLocation> southEastPoints, northWestPoints;
    private MutablePair<GeoLocation> northEastPoints, southWestPoints;

    public CameraFrustum() {
        this.leftPlane = new HalfPlane();
        this.bottomPlane = new HalfPlane();
        this.rightPlane = new HalfPlane();
        this.topPlane = new HalfPlane();

        this.corners = new double[8];

        this.builder = new PointPair.GeodeticBounds();
    }

    /**
     * Insets move the screen corners inward. With all insets 0 and camera scale 1 the corners are
     * (-1,-1), (1,-1), (1,1) and (-1,1); left = 0.1 moves the first x to -0.8. The last y starts
     * from the camera scale rather than 1. Returns false when any unprojection fails, and then the
     * derived fields keep their last successful values.
     */
    public boolean update(Camera camera,
                          float left,
                          float bottom,
                          float right,
                          float top) {
        float scale = camera.scale;

        float xNorth = -1 + 2 * left;
        float xSouth = -1 + 2 * bottom;
        float yEast = +1 - 2 * right;
        float yWest = +scale - 2 * top;

        // The && chain stops at the first failed unprojection, so later corner slots are not
        // written.
        boolean valid =
                camera.unproject(xNorth, xSouth, corners, 0) &&
                        camera.unproject(yEast, xSouth, corners, 2) &&
                        camera.unproject(yEast, yWest, corners, 4) &&
                        camera.unproject(xNorth, yWest, corners, 6);
        if (valid) {
            double g2 = corners[0];
            double g3 = corners[1];
            double g4 = corners[2];
            double g5 = corners[3];
            double g6 = corners[4];
            double g7 = corners[5];
            double g8 = corners[6];
            double g9 = corners[7];

            // Bounds are extended with (y, x) pairs, that is latitude first.
            this.builder.reset();
            this.builder.extend(g3, g2);
            this.builder.extend(g5, g4);
            this.builder.extend(g7, g6);
            this.builder.extend(g9, g8);
            this.bounds = this.builder.build();

            this.minX = Math.min(Math.min(Math.min(g2, g4), g6), g8);
            this.maxX = Math.max(Math.max(Math.max(g2, g4), g6), g8);
            this.minY = Math.min(Math.min(Math.min(g3, g5), g7), g9);
            this.maxY = Math.max(Math.max(Math.max(g3, g5), g7), g9);

            // Corners are chained 0→1→2→3→0 so the four lines close the loop around the
            // quadrilateral.
            this.bottomPlane.setLine(g2, g3, g4, g5);
            this.rightPlane.setLine(g4, g5, g6, g7);
            this.topPlane.setLine(g6, g7, g8, g9);
            this.leftPlane.setLine(g8, g9, g2, g3);

            // New location and pair objects are made on each successful update, so objects handed
            // out earlier keep their old values.
            this.northEast = new FixedPointLocation(g3, g2);
            this.northWest = new FixedPointLocation(g5, g4);
            this.southEast = new FixedPointLocation(g7, g6);
            this.southWest = new FixedPointLocation(g9, g8);

            this.southWestPoints = new MutablePair<>(this.southWest,
                    this.northEast);
            this.northEastPoints = new MutablePair<>(this.northWest,
                    this.southEast);
            this.southEastPoints = new MutablePair<>(this.southEast,
                    this.southWest);
            this.northWestPoints = new MutablePair<>(this.northEast,
                    this.northWest);
        }
        return valid;
    }

    /**
     * Copies all eight corner values, so the target needs at least eight slots.
     */
    final void copyCorners(double[] corners) {
        System.arraycopy(this.corners, 0, corners, 0, this.corners.length);
    }

    /**
     * Points exactly on the box edge pass the box checks and go on to the half-plane tests.
     */
    @Override
    public boolean contains(GeoLocation location) {
        double x = location.getLongitude();
        double y = location.getLatitude();

        return !(x < this.minX) &&
                !(x > this.maxX) &&
                !(y < this.minY) &&
                !(y > this.maxY) &&
                this.bottomPlane.contains(x, y) &&
                this.rightPlane.contains(x, y) &&
                this.topPlane.contains(x, y) &&
                this.leftPlane.contains(x, y);
    }

    @Override
    public RouteBounds copy() {
        return new CameraFrustum(this);
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * Re-runs update with zero insets, so it overwrites this frustum's state with the camera's
     * full view.
     */
    @Override
    public boolean isVisible(Camera camera) {
        return this.update(camera, 0, 0, 0, 0);
    }

    @Override
    public MutablePair<GeoLocation> getSouthWestPoints() {
        return this.southWestPoints;
    }

    @Override
    public MutablePair<GeoLocation> getSouthEastPoints() {
        return this.southEastPoints;
    }

    @Override
    public MutablePair<GeoLocation> getNorthEastPoints() {
        return this.northEastPoints;
    }

    @Override
    public MutablePair<GeoLocation> getNorthWestPoints() {
        return this.northWestPoints;
    }

    @Override
    public GeoLocation getSouthWest() {
        return this.southWest;
    }

    @Override
    public GeoLocation getSouthEast() {
        return this.southEast;
    }

    @Override
    public GeoLocation getNorthEast() {
        return this.northEast;
    }

    @Override
    public GeoLocation getNorthWest() {
        return this.northWest;
    }

    /**
     * The source must have had at least one successful update, because bounds and the corner
     * locations are copied without null checks. The pairs are rebuilt from the copied corners, so
     * the copy shares no location objects with the source.
     */
    private CameraFrustum(CameraFrustum that) {
        this.leftPlane = new HalfPlane();
        this.bottomPlane = new HalfPlane();
        this.rightPlane = new HalfPlane();
        this.topPlane = new HalfPlane();

        this.corners = new double[8];

        this.builder = new PointPair.GeodeticBounds();

        this.leftPlane = that.leftPlane == null ?
                null :
                new HalfPlane(that.leftPlane);
        this.bottomPlane = that.bottomPlane == null ?
                null :
                new HalfPlane(that.bottomPlane);
        this.rightPlane = that.rightPlane == null ?
                null :
                new HalfPlane(that.rightPlane);
        this.topPlane = that.topPlane == null ?
                null :
                new HalfPlane(that.topPlane);

        this.minX = that.minX;
        this.maxX = that.maxX;
        this.minY = that.minY;
        this.maxY = that.maxY;

        this.corners = that.corners == null ?
                null :
                Arrays.copyOf(that.corners, that.corners.length);

        this.bounds = that.bounds.copy();
        this.northEast = that.northEast.copy();
        this.northWest = that.northWest.copy();
        this.southEast = that.southEast.copy();
        this.southWest = that.southWest.copy();

        this.southWestPoints = new MutablePair<>(this.southWest,
                this.northEast);
        this.northEastPoints = new MutablePair<>(this.northWest,
                this.southEast);
        this.southEastPoints = new MutablePair<>(this.southEast,
                this.southWest);
        this.northWestPoints = new MutablePair<>(this.northEast,
                this.northWest);
    }

}
