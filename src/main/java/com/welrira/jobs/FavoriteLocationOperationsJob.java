/*
 * Submits a batch of favorite-location operations and expects a HashResponse back. The two static
 * helpers carry a ContentHash through an Intent: createIntent packs it as a parcelable under the
 * "extra.hash" key with the favorite-location-updated action, and readOperation unpacks it from
 * the same key, so the two must keep that key in step.
 */
package com.welrira.jobs;

import android.content.Intent;

import com.welrira.net.protocol.errors.HashResponse;
import com.welrira.net.protocol.objects.FavoriteLocationOperation;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.request.FavoriteLocationOperationsRequest;
import com.welrira.services.core.IntentAction;
import com.welrira.utils.DataChunkParcelable;

public final class FavoriteLocationOperationsJob extends ProtocolResponseJob<HashResponse> {

    public FavoriteLocationOperationsJob(FavoriteLocationOperation[] operations) {
        super(new FavoriteLocationOperationsRequest(operations), HashResponse.class);
    }

    public static Intent createIntent(ContentHash hashRef) {
        Intent intent = new Intent();
        intent.setAction(IntentAction.FAVORITE_LOCATION_UPDATED.actionName);
        intent.putExtra("extra.hash", DataChunkParcelable.fromBuilder(hashRef));
        return intent;
    }

    public static ContentHash readOperation(Intent intent) {
        // Reads the extra written by createIntent, so it works on intents that carry a ContentHash
        // under this same key.
        return ContentHash.fromStorage(DataChunkParcelable.readFromIntent(intent, "extra.hash"));
    }
}
