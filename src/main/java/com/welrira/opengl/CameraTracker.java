package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.easing.AnimationHolder;
import com.welrira.easing.ClampCurve;
import com.welrira.easing.Curve;
import com.welrira.easing.CurveAnimator;
import com.welrira.easing.CurvePair;

/**
 * Keeps the start and end state of the camera animations; the scale, bearing and pan animations
 * run independently.
 */
final class CameraTracker {
    final CurveAnimator scaleAnimator = new CurveAnimator();
    final CurveAnimator bearingAnimator = new CurveAnimator();
    final AnimationHolder panAnimation = new AnimationHolder();

    GeoLocation startCenter, endCenter;
    double startScale, startBearing, startDistance, startTilt, endScale,
            endBearing;
    long lastTime;

    final void animateScale(double scale) {
        // Starts from startScale, not the live camera scale, so that field must be set before this
        // call.
        scaleAnimator.start(startScale, scale);
    }

    final void animateBearing(Camera camera, double bearing) {
        bearingAnimator.start(camera.getBearing(), bearing);
    }

    /**
     * The pan runs from the camera's current center to the target over 2.0, using the clamp curve.
     */
    final void animatePan(Camera camera, GeoLocation center) {
        AnimationHolder animation = panAnimation;
        GeoLocation start = camera.center;
        Curve curve = ClampCurve.getInstance();
        animation.bounds = new CurvePair(start, center);
        animation.animation.start(curve, 2.0);
    }
}
