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

    /**
     * The marker's heading, turned towards the direction of travel after each fix.
     */
    final CurveAnimator markerBearing = new CurveAnimator();

    GeoLocation startCenter, endCenter;
    /**
     * Last fix, when it came, and the position dead-reckoned from it between fixes. The predicted
     * position moves by a blend of the correction offset towards the last fix and the velocity
     * between the last two fixes, both in degrees per second.
     */
    GeoLocation lastFix, predictedPosition;
    long lastFixTime;
    double heading;
    double offsetLatitude, offsetLongitude, velocityLatitude, velocityLongitude;
    double blendTime;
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

    /**
     * Turns the marker from its current heading to the given one.
     */
    final void setTargetBearing(double bearing) {
        markerBearing.start(heading, bearing);
    }
}
