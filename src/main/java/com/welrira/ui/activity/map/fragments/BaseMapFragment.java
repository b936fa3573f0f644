/*
 * Base for the map-screen fragments, with no-op hooks for messages, resets and received favorite
 * locations, and a back hook that reports presses as unhandled.
 */
package com.welrira.ui.activity.map.fragments;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.activity.core.ServiceAwareFragment;

public abstract class BaseMapFragment extends ServiceAwareFragment {

    public void onMessage(String message) {}

    public void reset() {}

    public boolean isBackHandled() {
        return false;
    }

    public void onObjectReceived(FavoriteLocation object) {}
}
