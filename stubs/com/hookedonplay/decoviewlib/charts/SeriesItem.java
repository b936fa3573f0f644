/*
 * Stand-in for com.hookedonplay.decoviewlib.charts.SeriesItem (the DecoView charting library,
 * served only from JitPack): one arc of a DecoView, its colour, width, range and the listeners
 * told of its progress.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {

    /**
     * Only STYLE_DONUT exists here. The library also has pie, horizontal line and vertical line
     * styles.
     */
    public enum ChartStyle {
        STYLE_DONUT
    }

    public interface SeriesItemListener {
        /**
         * @param percentComplete how far the move has run, 0..1
         * @param currentPosition the arc's position now, in the series' range
         */
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final float lineWidth;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        initialVisibility = builder.initialVisibility;
        lineWidth = builder.lineWidth;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public List<SeriesItemListener> getListeners() {
        return listeners;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public boolean getInitialVisibility() {
        return initialVisibility;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * This builder sets only colour, range, visibility, line width and style. The library's
     * builder also sets inset, spin direction, interpolator, edge detail and more.
     */
    public static class Builder {
        private final int color;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private boolean initialVisibility = true;
        private float lineWidth = 30f;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            if (minValue >= maxValue) {
                throw new IllegalArgumentException("minValue must be less than maxValue");
            }
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        /**
         * Every series is drawn as a donut arc, the one style there is.
         */
        public Builder setChartStyle(ChartStyle chartStyle) {
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
