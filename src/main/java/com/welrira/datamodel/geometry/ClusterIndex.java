/*
 * Groups points along named tracks into clusters and picks label positions from them. Each
 * addPoint call starts a weighted track under a cluster name and returns it as a PointSink. Every
 * point after the first records the segment back to its predecessor as a length plus an
 * interpolated position. selectItems takes the mean and standard deviation of all segment lengths,
 * visits clusters from the longest total length down, and emits each cluster's longest qualifying
 * segments as ScoredItems. Lengths and point counts are cached on first use, so all points must be
 * added before selectItems runs.
 */
package com.welrira.datamodel.geometry;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.geo.GeoPoints;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ClusterIndex {

    private final Map<String, Cluster> clusters = new HashMap<String, Cluster>();

    /**
     * Segment between two consecutive track points. compareTo orders by descending distance, so
     * sorting puts the longest segments first.
     */
    private static final class DistancePoint implements Comparable {

        final double distance;
        final GeoLocation point;

        @Override
        public final int compareTo(Object obj) {
            return Double.compare(((DistancePoint) obj).distance, distance);
        }

        /**
         * point is the position interpolated between a and b at fraction lineiar, and distance is
         * the approximate length from a to b.
         */
        DistancePoint(GeoLocation a, GeoLocation b, float lineiar) {
            this.point = GeoPoints.interpolate(a, b, lineiar);
            this.distance = FPSphericalProjection.distanceApproximated(a, b);
        }

    }

    private static final class WeightedTrack implements PointSink {

        private GeoLocation last;
        List<DistancePoint> segments = new ArrayList<DistancePoint>();
        private double length = Double.NaN;
        final int weight;
        private final float factor;

        WeightedTrack(int weight, float factor) {
            this.weight = weight;
            this.factor = factor;
        }

        @Override
        public final void add(GeoLocation point) {
            if (last != null) {
                segments.add(new DistancePoint(last, point, factor));
            }
            last = point;
        }

        final double getLength() {
            // NaN marks a length not yet computed. Once summed the value is kept, so segments
            // added later are not counted.
            if (Double.isNaN(length)) {
                double sum = 0;
                for (DistancePoint w : segments) {
                    sum += w.distance;
                }
                length = sum;
            }
            return length;
        }

    }

    private static final class Cluster {

        final String name;
        int pointCount = -1;
        final List<WeightedTrack> tracks;
        float weight;
        private double cachedLength = Double.NaN;

        Cluster(String name) {
            this.name = name;
            this.tracks = new ArrayList<WeightedTrack>();
        }

        final double getLength() {
            if (Double.isNaN(cachedLength)) {
                double sum = 0;
                for (WeightedTrack track : tracks) {
                    sum += track.getLength();
                }
                cachedLength = sum;
            }
            return cachedLength;
        }

        /**
         * Sets weight from the length-weighted mean of the track weights: rounded to an int, times
         * 0.2, plus 0.5, capped at 1. A mean of 1 gives 0.7, 2 gives 0.9, and 3 or more gives 1. A
         * zero total length makes the mean NaN, which the int cast turns into 0, giving 0.5. The
         * method returns the length, not the weight.
         */
        final double computeWeight() {
            double length = getLength();
            double weight = 0;
            for (WeightedTrack track : tracks) {
                weight += ((double) track.weight) * track.getLength() / length;
            }
            this.weight = (float) Math.min(((int) (0.5 + weight)) * 0.2 + 0.5,
                1);
            return length;
        }

        public final List<DistancePoint> nearest(int size, Stats stats) {
            List<DistancePoint> points = new LinkedList<DistancePoint>();
            for (WeightedTrack track : tracks) {
                for (DistancePoint dp : Collections
                    .unmodifiableList(track.segments)) {
                    // Keeps segments no shorter than the mean minus a third of the deviation. With
                    // mean 100 and deviation 30, only lengths above 90 pass.
                    if (stats.mean - dp.distance < stats.deviation / 3) {
                        points.add(dp);
                    }
                }
            }
            // The points are copied to an ArrayList so they can be sorted and cut with subList. At
            // most size of the longest segments across all tracks come back.
            points = new ArrayList<DistancePoint>(points);
            Collections.sort((List) points);
            return points.subList(0, Math.min(size, points.size()));
        }

    }

    private static final class Stats {
        final double mean;
        final double deviation;

        Stats(double mean, double deviation) {
            this.mean = mean;
            this.deviation = deviation;
        }

    }

    final Collection<NamedItem> selectItems(int size, int features, int flags) {
        int totalPoints = 0;
        double totalLength = 0;
        for (Cluster cluster : clusters.values()) {
            totalLength += cluster.getLength();
            if (cluster.pointCount < 0) {
                int segments = 0;
                for (WeightedTrack track : cluster.tracks) {
                    segments += track.segments.size();
                }
                cluster.pointCount = segments;
            }
            totalPoints += cluster.pointCount;
        }
        // Guards the divisions below when there are no segments. totalLength then becomes the mean
        // segment length.
        totalPoints = Math.max(1, totalPoints);
        totalLength = totalLength / totalPoints;
        double variance = 0;
        for (Cluster cluster : clusters.values()) {
            double sum = 0;
            for (WeightedTrack track : cluster.tracks) {
                double sum2 = 0;
                for (DistancePoint segment : track.segments) {
                    double delta = (totalLength - segment.distance);
                    sum2 += delta * delta;
                }
                sum += sum2;
            }
            variance += sum;
        }
        double stdev = Math.sqrt(variance / totalPoints);
        Stats stats = new Stats(totalLength, stdev);
        List<NamedItem> selected = new ArrayList<NamedItem>(size);
        // Clusters must be grouped before their weight is read, because computeWeight is what sets
        // it.
        Collection<List<Cluster>> sorted = groupByWeight();
        for (List<Cluster> level : sorted) {
            for (Cluster cluster : level) {
                for (DistancePoint distance : cluster
                    .nearest(features, stats)) {
                    selected.add(new ScoredItem(distance.point, flags,
                        cluster.name, cluster.weight));
                    // Stops as soon as size items are collected, so clusters later in the order
                    // may add nothing.
                    if (selected.size() == size) {
                        return selected;
                    }
                }
            }
        }
        return selected;
    }

    private Collection<List<Cluster>> groupByWeight() {
        Map<Double, List<Cluster>> grouped = new TreeMap<Double, List<Cluster>>(
            Collections.<Double> reverseOrder());
        for (Cluster cluster : clusters.values()) {
            // The key is the cluster's total length returned by computeWeight. The reversed
            // TreeMap yields the longest first, and clusters with exactly equal lengths share a
            // bucket.
            Double score = cluster.computeWeight();
            List<Cluster> bucket = grouped.get(score);
            if (bucket == null) {
                bucket = new ArrayList<Cluster>();
                grouped.put(score, bucket);
            }
            bucket.add(cluster);
        }
        return grouped.values();
    }

    /**
     * Returns a new track under the named cluster and creates the cluster on first use. Repeated
     * names add further tracks to the same cluster.
     */
    final PointSink addPoint(final String name, final int rank, final float factor) {
        Cluster stats = clusters.get(name);
        if (stats == null) {
            clusters.put(name, stats = new Cluster(name));
        }
        WeightedTrack score = new WeightedTrack(rank, factor);
        stats.tracks.add(score);
        return score;
    }

}
