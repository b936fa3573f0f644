package com.welrira.opengl;

/**
 * Animated label position state; the copy constructor duplicates every field, including time and
 * velocity.
 */
public final class TextLayoutState {

    final float originX;
    final float originY;
    final float sizeX;
    final float sizeY;
    final float decayX;
    final float decayY;
    final float margin;
    double time;
    float currentX;
    float currentY;
    float velocityX;
    float velocityY;

    public TextLayoutState(float originX, float originY, float sizeX, float sizeY) {
        this.originX = originX;
        this.originY = originY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.currentX = originX;
        this.currentY = originY;
        this.margin = 0.15f;
        // The decay equals -sizeX / 0.3. For example, a size of 30 gives a decay of -100.
        this.decayX = -3.3333333f * this.sizeX;
        this.decayY = -3.3333333f * this.sizeY;
    }

    public TextLayoutState(TextLayoutState other) {
        this.originX = other.originX;
        this.originY = other.originY;
        this.sizeX = other.sizeX;
        this.sizeY = other.sizeY;
        this.decayX = other.decayX;
        this.decayY = other.decayY;
        this.margin = other.margin;
        this.time = other.time;
        this.currentX = other.currentX;
        this.currentY = other.currentY;
        this.velocityX = other.velocityX;
        this.velocityY = other.velocityY;
    }

    /**
     * Advances the fling by the time step. The speed falls linearly from the initial size to zero
     * at the decay's rate; velocityX and velocityY become the pan offset of this step, against the
     * fling's direction so the map follows the finger. Returns false once the fling has stopped.
     */
    final boolean animate(double deltaTime) {
        final double duration = decayX != 0 ? -sizeX / decayX : decayY != 0 ? -sizeY / decayY : 0;
        final double end = Math.min(time + deltaTime, duration);
        final float dx = (float) (travelled(sizeX, decayX, end) - travelled(sizeX, decayX, time));
        final float dy = (float) (travelled(sizeY, decayY, end) - travelled(sizeY, decayY, time));
        currentX += dx;
        currentY += dy;
        velocityX = -dx;
        velocityY = -dy;
        time = end;
        return time < duration;
    }

    private static double travelled(float speed, float decay, double t) {
        return speed * t + decay * t * t / 2;
    }
}
