/*
 * Stand-in for com.hookedonplay.decoviewlib.events.DecoEvent (the DecoView charting library,
 * served only from JitPack): a move of one series' arc to a new position, after a delay and over
 * a duration.
 */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    private final float endPosition;
    private final int index;
    private final long duration;
    private final long delay;

    private DecoEvent(Builder builder) {
        endPosition = builder.endPosition;
        index = builder.index;
        duration = builder.duration;
        delay = builder.delay;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * This builder makes only moves. The library's builder also makes show, hide and effect
     * events, and takes a listener, colour and interpolator.
     */
    public static class Builder {
        private final float endPosition;
        private int index = -1;
        private long duration = 1000;
        private long delay = 0;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
