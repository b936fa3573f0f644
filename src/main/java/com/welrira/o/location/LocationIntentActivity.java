/*
 * Splash-based entry point that turns a location in the launch intent into a route and then hands
 * off to the map screen. createLocationIntent packs a FavoriteLocation under "extra.location", and
 * getTargetIntent reads it back from that same key, records it as recent, sets a route to it and
 * returns the map intent to open next.
 */
package com.welrira.o.location;

import android.content.Context;
import android.content.Intent;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.core.SplashActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.DataChunkParcelable;

public class LocationIntentActivity extends SplashActivity {
    public static Intent createIntent(Context context) {
        // setFlags replaces any flags already set.
        return new Intent(context, LocationIntentActivity.class).setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * The intent has no component or action; it carries only the packed location.
     */
    public static Intent createLocationIntent(FavoriteLocation location) {
        return new Intent().putExtra("extra.location", DataChunkParcelable.fromBuilder(location));
    }

    @Override
    protected Intent getTargetIntent() {
        Intent intent = getIntent();
        // The class loader must be set before the extras are read, or the parcelable cannot be
        // unmarshalled.
        intent.setExtrasClassLoader(DataChunkParcelable.class.getClassLoader());
        FavoriteLocation location = FavoriteLocation.fromStorage(DataChunkParcelable.readFromIntent(intent, "extra.location"));
        final CoreService coreService = getContextService();
        coreService.addRecent(location);
        coreService.mapManager.setRoute(new MultiRouteSettings(this).buildRouteRequestForType(location.location, coreService.navigationService.settings.remoteData.storage.getRouteTypes()));
        return MapViewActivity.createDownloadAndNavigateIntent(this).putExtra("extra.exported", true);
    }
}
