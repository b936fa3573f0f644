/*
 * Receiver for a local broadcast carrying odometers and location info as parcelled data chunks.
 * createUpdateIntent builds the matching intent on the sending side. onReceive rebuilds both
 * objects, stores them in package-visible fields and calls onStatsUpdated so the subclass can
 * refresh. Registration happens in the constructor, so each instance starts receiving as soon as
 * it exists.
 */
package com.welrira.ui.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.Odometers;
import com.welrira.utils.DataChunkParcelable;

/**
 * Receives the driving statistics the navigation service broadcasts. Like TransferDataReceiver it
 * registers itself on the local broadcast manager when it is built, so the caller owns
 * unregistering it through broadcastManager.
 */
public abstract class StatsModel extends BroadcastReceiver {

    private static final String ACTION = "com.welrira.ui.components.REFRESH_STATS";

    /**
     * Kept so the owner can unregister this receiver from the same manager it was registered on.
     */
    final LocalBroadcastManager broadcastManager;
    Odometers odometers;
    LocationInfo locationInfo;

    public StatsModel(Context context) {
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.broadcastManager.registerReceiver(this, new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra leaves the value null; the preference then shows zeros or no location.
        BagHolder stats = DataChunkParcelable.readFromIntent(intent, "param.odometers");
        // The objects are built anew from the bag each time, so the fields are replaced on every
        // broadcast rather than updated in place.
        this.odometers = stats != null ? new Odometers(stats.getBag()) : null;
        BagHolder location = DataChunkParcelable.readFromIntent(intent, "param.location_info");
        this.locationInfo = location != null ? new LocationInfo(location.getBag()) : null;
        // Called only after both fields are assigned, so the subclass always sees the odometers
        // and location from the same broadcast.
        onStatsUpdated();
    }

    protected abstract void onStatsUpdated();

    public static Intent createUpdateIntent(Odometers odometers, LocationInfo locationInfo) {
        Intent intent = new Intent(ACTION);
        // These extra keys must match the ones onReceive reads, or the receiving side gets null
        // for both values.
        intent.putExtra("param.odometers", DataChunkParcelable.fromBuilder(odometers));
        intent.putExtra("param.location_info", DataChunkParcelable.fromBuilder(locationInfo));
        return intent;
    }
}
