/*
 * IntentService counterpart of LocationJobService, started by the alarm-based scheduler.
 * onHandleIntent requests one low-power fix when the screen is on or the intent sets clear.cache.
 * onLocationChanged stores the fix as the last widget location, refreshes the widgets and removes
 * the listener. Updates arrive on the main looper, not on the worker thread running
 * onHandleIntent. With no job to finish, a failed request only removes the listener.
 */
package com.welrira.widget;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.o.widget.WelriRaWidgetProvider;

public class LocationUpdateService extends IntentService implements LocationListener {
    private static final String logTag = LocationUpdateService.class.getSimpleName();

    public LocationUpdateService() {
        super(LocationUpdateService.class.getSimpleName());
    }

    private void stopLocationUpdates() {
        ((LocationManager)this.getSystemService(Context.LOCATION_SERVICE)).removeUpdates((LocationListener)this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Object[] logArgs = new Object[1];
        logArgs[0] = location;

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if(latitude != 0.0 || longitude != 0.0) {
            // Locking the application context serializes this write with the matching one in
            // LocationJobService.
            synchronized(this.getApplicationContext()) {
                new DefaultSettingsStore(this).putLong(RegistryKeys.LAST_WIDGET_LOCATION, new FixedPointLocation(latitude, longitude).toKey());
            }
        }

        WelriRaWidgetProvider.refreshWidgets(this);
        // Removing the listener after the single update leaves nothing registered once the fix is
        // handled.
        this.stopLocationUpdates();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        // Intents started by AlarmScheduler carry no extras, so this reads false for them.
        boolean forceLocationUpdate = intent.getBooleanExtra("clear.cache", false);

        if(pm.isScreenOn() || forceLocationUpdate) {
            try {
                Criteria c = new Criteria();
                c.setPowerRequirement(Criteria.POWER_LOW);
                locationManager.requestSingleUpdate(c, ((LocationListener)this), this.getMainLooper());
            }
            catch(Exception e) {
                this.getClass().getSimpleName();
                this.stopLocationUpdates();
            }
        }
    }
}
