/*
 * Keeps a running mean, population variance and sample count, and converts to and from
 * LightStatsModel, which pairs SampleStats with a ContentHash header. Values are folded in one
 * weighted update at a time through add, so no samples are stored. The header is carried over
 * unchanged from the model the estimator was built from; a fresh estimator gets a header built
 * from null, -1 and an empty byte array.
 */
package com.welrira.light.daynightdetector.prediction.estimation;

import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.SampleStats;
import com.welrira.net.protocol.objects.LightStatsModel;

/**
 * @see com.welrira.net.protocol.objects.SampleStats
 */
public final class StatEstimator {

    public double mean;
    public double variance;
    public int size;

    public ContentHash header;

    public StatEstimator() {
        this.header = new ContentHash(null, -1, new byte[0]);
    }

    public StatEstimator(LightStatsModel entry) {
        // Assumes the entry holds SampleStats; any other stats type throws ClassCastException
        // here.
        SampleStats stats = (SampleStats) entry.obj;
        this.header = entry.hash;
        this.mean = stats.mean;
        this.variance = stats.variance;
        this.size = stats.size;
    }

    /**
     * Adds a value with the given weight, updating the mean and the (population) variance in
     * place, so no sample is kept.
     */
    public final void add(double value, int weight) {
        // Weights of zero or less are ignored, so size never shrinks and newSize is never zero in
        // the division below.
        if (weight <= 0) {
            return;
        }
        int newSize = size + weight;
        double delta = value - mean;
        double newMean = mean + delta * weight / newSize;
        // Weighted running update: with mean 4, size 2, variance 0, add(2, 1) gives delta -2,
        // newMean 3.333 and variance (0 + 1*-2*(2-3.333))/3 = 0.889, the population variance of
        // {4, 4, 2}.
        variance = (variance * size + weight * delta * (value - newMean)) / newSize;
        mean = newMean;
        size = newSize;
    }

    public final double stdDev() {
        // Takes the square root of variance divided by size; for variance 0.889 and size 3 this is
        // sqrt(0.296), about 0.544, and with size 0 the division gives NaN or infinity.
        return Math.sqrt(variance / size);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StatEstimator)) return false;
        final StatEstimator other = (StatEstimator) o;
        // The header is not compared, so estimators with equal statistics but different headers
        // are equal.
        if (Double.compare(other.mean, mean) != 0) return false;
        if (Double.compare(other.variance, variance) != 0) return false;
        // The int size is widened to double for the comparison, and hashCode widens it the same
        // way so both stay consistent.
        if (Double.compare(other.size, size) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(mean);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(variance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(size);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        return "StatEstimator {" +
                "mean=" + mean +
                ", variance=" + variance +
                ", size=" + size +
                '}';
    }

    public final LightStatsModel toWire() {
        // Reuses the stored header, so a round trip through the constructor keeps the same hash.
        return new LightStatsModel(new SampleStats(mean, variance, size), header);
    }

    public final String describe() {
        return "mean=" + mean + ";variance=" + variance + ";size=" + size;
    }

}
