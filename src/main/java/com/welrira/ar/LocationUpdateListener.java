/*
 * Feeds location updates into the overlay. It stores the position in the view, re-ranks the view's
 * points and requests a redraw. It also passes every position to OrientationTracker for its
 * declination correction. The first-fix branch runs on each update until the view's listener
 * accepts the fix.
 */
package com.welrira.ar;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.LocationInfo;

public final class LocationUpdateListener implements com.welrira.services.location.LocationUpdateListener {
    private final AugmentedRealityView view;
    private final OrientationTracker orientation;

    public LocationUpdateListener(AugmentedRealityView view, OrientationTracker orientation) {
        this.view = view;
        this.orientation = orientation;
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onLocationUpdate(boolean isAccurate, LocationInfo locationInfo, float heading) {
        FixedPointLocation location = locationInfo.location;
        AugmentedRealityView view = this.view;
        final GeoLocation userLocation = location;
        final AugmentedRealityView targetView = view;
        double newLatitude = userLocation.getLatitude();
        double newLongitude = userLocation.getLongitude();
        FixedPointLocation point = new FixedPointLocation(newLatitude, newLongitude);
        // locationFixed becomes true only when onFirstFix returns true, so a refusal or a missing
        // listener repeats this branch on the next update.
        if (!targetView.locationFixed) {
            targetView.latitude = newLatitude;
            targetView.longitude = newLongitude;
            targetView.pointRanker.setUserLocation(point);
            if (targetView.listener != null) {
                if (targetView.listener.onFirstFix(true)) {
                    targetView.locationFixed = true;
                }
            }
            // invalidate is posted so that the redraw runs from the view's message queue rather
            // than on the caller's thread.
            targetView.post(new Runnable() {
                @Override
                public final void run() {
                    targetView.invalidate();
                }
            });
        } else if (Math.abs(targetView.latitude - newLatitude) > 0.001d || Math.abs(targetView.longitude - newLongitude) > 0.001d) {
            // Re-rank only after a noticeable move
            targetView.latitude = newLatitude;
            // A move of 0.0005 degrees in both coordinates leaves the stored position and ranking
            // unchanged, while 0.002 in either coordinate triggers this update.
            targetView.longitude = newLongitude;
            targetView.pointRanker.setUserLocation(point);
            targetView.post(new Runnable() {
                @Override
                public final void run() {
                    targetView.invalidate();
                }
            });
        }
        Object[] objArr = {Double.valueOf(newLatitude), Double.valueOf(newLongitude)};
        // This runs on every update, so the tracker's declination always uses the latest position.
        this.orientation.setLocation(location.getLatitude(), location.getLongitude());
    }
}
