/*
 * Carries the smoothed overlay values and their gains between OrientationTracker events, along
 * with the view they are written into.
 */
package com.welrira.ar;

public final class OverlayState {
    int tiltState = 0;
    float smoothedRoll = 0.0f;
    float verticalOffset = 0.0f;
    float smoothedAzimuth = 0.0f;
    float azimuthGain = 0.15f;
    float verticalGain = 0.15f;
    float rollGain = 0.05f;
    AugmentedRealityView view;

    public OverlayState(AugmentedRealityView view) {
        this.view = view;
    }
}
