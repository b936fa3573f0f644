/*
 * Registers one local broadcast receiver in onResume and unregisters it in onPause, so broadcasts
 * sent while paused never reach it. The receiver sends STORE_POINT intents to showLocationDetails,
 * with the point read from the "extra.location" extra, and every other matching action to
 * refreshOverlay; subclasses supply both behaviours.
 */
package com.welrira.ui.activity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.core.IntentAction;
import com.welrira.utils.DataChunkParcelable;

/**
 * Base for screens that show the bound context service's points. While resumed it follows the
 * favourites broadcasts: an updated favourites set refreshes the overlay, and a stored point is
 * shown in detail.
 */
public abstract class ContextServiceActivity extends BaseActivity {

    private final BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (IntentAction.STORE_POINT.actionName.equals(intent.getAction())) {
                showLocationDetails(FavoriteLocation.fromStorage(DataChunkParcelable.readFromIntent(intent, "extra.location")));
            } else {
                // Every action the filter lets through other than STORE_POINT lands here.
                refreshOverlay();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        final IntentFilter filter = IntentAction.FAVORITE_LOCATION_UPDATED.getFilter();
        // One receiver serves both kinds of broadcast, so its filter must name the store action as
        // well.
        filter.addAction(IntentAction.STORE_POINT.actionName);
        getLocalBroadcastManager().registerReceiver(pointsReceiver, filter);
    }

    @Override
    protected void onPause() {
        getLocalBroadcastManager().unregisterReceiver(pointsReceiver);

        super.onPause();
    }

    protected abstract void showMessage(String message);

    protected abstract void showLocationDetails(FavoriteLocation location);

    protected abstract void refreshOverlay();
}
