/*
 * Keeps the full list of points and a ranked subset ordered for drawing. The subset is recomputed
 * whenever the points or the user location change. Each ranking is built in a local list and
 * swapped into rankedPoints under a lock on that list, which getRankedPoints also takes when
 * copying it out. Until a user location is set, rankedPoints stays empty.
 */
package com.welrira.ar;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PointRanker {
    /**
     * Changed only while holding its own lock.
     */
    final List<RankedPoint> rankedPoints = new ArrayList();
    final ArrayList<ARPoint> points = new ArrayList<>();
    private GeoLocation userLocation;

    public PointRanker(ArrayList<ARPoint> points) {
        setPoints(points);
    }

    public final void setPoints(Collection<ARPoint> points) {
        this.points.clear();
        this.points.addAll(points);
        rankPoints();
    }

    public final void setUserLocation(GeoLocation userLocation) {
        this.userLocation = userLocation;
        rankPoints();
    }

    public final RankedPoint[] getRankedPoints() {
        RankedPoint[] rankedPointArr;
        synchronized (this.rankedPoints) {
            rankedPointArr = this.rankedPoints.toArray(new RankedPoint[this.rankedPoints.size()]);
        }
        return rankedPointArr;
    }

    // Keeps the 20 nearest points, farthest first, each with its bearing from the user
    private void rankPoints() {
        if (this.userLocation != null) {
            GeoLocation userLocation = this.userLocation;
            List<RankedPoint> rankedPoints = new ArrayList<>();
            for (ARPoint p : this.points) {
                rankedPoints.add(new RankedPoint(userLocation, p));
            }
            Collections.sort(rankedPoints);
            // The sort orders by distance, then by title, so with 25 points the 20 nearest are
            // kept. Bearings are computed only for these.
            List<RankedPoint> rankedPoints2 = rankedPoints.subList(0, Math.min(20, rankedPoints.size()));
            for (RankedPoint p2 : rankedPoints2) {
                FixedPointLocation arPointLocation = p2.point.geoPoint;
                p2.bearing = (float) Math.toDegrees(FPSphericalProjection.getRotationAngle(userLocation.getLongitude(), userLocation.getLatitude(), arPointLocation.getLongitude(), arPointLocation.getLatitude()));
            }
            synchronized (this.rankedPoints) {
                this.rankedPoints.clear();
                this.rankedPoints.addAll(rankedPoints2);
                // Reversed so that the farthest point comes first and onDraw paints nearer icons
                // on top.
                Collections.reverse(this.rankedPoints);
            }
        }
    }
}
