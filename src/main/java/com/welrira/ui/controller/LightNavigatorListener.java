/*
 * Turns navigator events into broadcasts for the light module through BaseLightManager. Segment
 * updates send a manoeuvre intent, navigation start and location loss send a permanent-on with
 * mode 8, and a route reset sends a permanent-off with 8.
 */
package com.welrira.ui.controller;

import android.content.Context;
import android.content.Intent;

import com.welrira.light.BaseLightManager;
import com.welrira.light.LightIntentAction;
import com.welrira.services.core.VolumeProvider;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.navigator.NavigatorListenerAdapter;
import com.welrira.ui.navigator.RouteSegment;

public final class LightNavigatorListener extends NavigatorListenerAdapter {

    private final VolumeProvider speedProvider;
    final Context context;

    public LightNavigatorListener(Context context, VolumeProvider speedProvider) {
        this.context = context;
        this.speedProvider = speedProvider;
    }

    @Override
    public final void onSegmentsUpdated(RouteSegment[] segments, float yaw) {
        // Only the first segment is read, so segments must hold at least one element; its length
        // becomes the manouvre extra.
        final double distanceToNext = segments[0].length;
        // The warning extra is always Double.MAX_VALUE, and avgSpeed carries the current
        // getVolume() value of the VolumeProvider.
        final Intent intent = LightIntentAction.MANOUVRE.createIntent()
                .putExtra("manouvre", distanceToNext)
                .putExtra("warning", Double.MAX_VALUE)
                .putExtra("avgSpeed", this.speedProvider.getVolume());

        BaseLightManager.sendLocalBroadcast(this.context, intent);
    }

    public final void setLightMode(int mode) {
        BaseLightManager.sendPermanentOn(this.context, mode);
    }

    public final void setLightFlag(int flags) {
        BaseLightManager.sendPermanentOff(this.context, flags);
    }

    @Override
    public final void onNavigationStarted() {
        this.setLightMode(8);
    }

    @Override
    public final void onLocationLost(TrackedLocation location) {
        this.setLightMode(8);
    }

    @Override
    public final void onRouteReset() {
        this.setLightFlag(8);
    }
}
