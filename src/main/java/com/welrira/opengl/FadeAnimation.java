/*
 * Wraps a PingPongAnimator that runs forward when switched on and backward when switched off. The
 * caller must call advance with each time step for the value to move. getValue then reads the
 * current factor, and isFinished tells whether the animation still shows. Until the first
 * activation there is no animator, and all four methods act on a value of 0.
 */
package com.welrira.opengl;

import com.welrira.easing.ClampCurve;
import com.welrira.easing.PingPongAnimator;

/** Lazily created back-and-forth animation that is switched on and off. */
abstract class FadeAnimation {
    /**
     * Null until the first setActive(true), and never reset to null afterwards.
     */
    private PingPongAnimator motion;

    /**
     * @param enabled if local animation should be active
     */
    final void setActive(boolean enabled) {
        if (enabled) {
            if (motion == null) {
                // Created on first activation only; while never activated, getValue stays 0.
                motion = new PingPongAnimator(ClampCurve.getInstance(), 0.4d);
            }
            // Restarts forward on every activation, including when the animation is already
            // running forward.
            motion.startForward();
        } else {
            // Switching off before any activation does nothing, since there is nothing to reverse.
            if (motion != null) {
                motion.startBackward();
            }
        }
    }

    /** @return normalized animation factor */
    final float getValue() {
        // Reads the animation's value directly, so it changes only through advance.
        return motion != null ? (float) motion.animation.value : 0f;
    }

    /**
     * Continue animation.
     * 
     * @param timeDelta specifies a time step for the animation
     */
    final void advance(double timeDelta) {
        // Without an animator there is nothing to advance, so steps taken before the first
        // activation are dropped.
        if (motion != null) {
            motion.advance(timeDelta);
        }
    }

    /** @return true if animation is running or its value is above zero */
    final boolean isFinished() {
        // Returns true while the animation is still visible, which is the opposite of what the
        // name suggests.
        return motion != null && (motion.animation.isRunning() || motion.animation.value > 0);
    }
}
