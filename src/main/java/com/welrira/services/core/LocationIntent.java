/*
 * Carries a FavoriteLocation through an Intent under the "extra.location" key as a
 * DataChunkParcelable. send wraps a location and hands it to the given action, and the Intent
 * constructor reverses applyTo, so both must use the same key.
 */
package com.welrira.services.core;

import android.content.Context;
import android.content.Intent;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.utils.DataChunkParcelable;

public final class LocationIntent extends IntentExtra {
    final FavoriteLocation location;

    public static void send(IntentAction intentAction, Context context, FavoriteLocation location) {
        intentAction.send(context, new LocationIntent(location));
    }

    private LocationIntent(FavoriteLocation location) {
        this.location = location;
    }

    LocationIntent(Intent intent) {
        this(FavoriteLocation.fromStorage(DataChunkParcelable.readFromIntent(intent, "extra.location")));
    }

    @Override
    Intent applyTo(Intent intent) {
        return intent.putExtra("extra.location", DataChunkParcelable.fromBuilder(this.location));
    }
}
