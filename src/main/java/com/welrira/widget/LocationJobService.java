/*
 * Job service that gets one low-power location fix, saves it as the last widget location and
 * refreshes the widgets. onStartJob either ends the job at once or requests a single update on the
 * main looper. onLocationChanged then stores the position, refreshes the widgets, finishes the job
 * and removes the listener. Settings writes are synchronized on the application context, the same
 * lock LocationUpdateService uses.
 */
package com.welrira.widget;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.o.widget.WelriRaWidgetProvider;

@TargetApi(value = 26)
public class LocationJobService extends JobService implements LocationListener {
    private static final String logTag = LocationJobService.class.getSimpleName();
    /**
     * Set in onStartJob so that onLocationChanged and the failure path can finish the same job.
     */
    private JobParameters params;

    public LocationJobService() {
        super();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        this.params = jobParameters;
        // Only the one-shot job from JobServiceScheduler.runNow sets this extra, so periodic runs
        // read false.
        boolean forceLocationUpdate = jobParameters.getTransientExtras().getBoolean("clear.cache", false);

        if(!pm.isScreenOn() && !forceLocationUpdate) {
            // With the screen off and no forced refresh the job ends at once; the periodic
            // schedule runs it again later.
            this.jobFinished(jobParameters, false);
        }
        else {
            try {
                Criteria c = new Criteria();
                c.setPowerRequirement(Criteria.POWER_LOW);
                locationManager.requestSingleUpdate(c, ((LocationListener)this), this.getMainLooper());
            }
            catch(Exception e) {
                this.getClass().getSimpleName();
                // If the request throws, the listener is removed and the job finishes with
                // reschedule set to true so the system retries it.
                this.stopLocationUpdates();
                this.jobFinished(this.params, true);
            }
        }

        // Returning true means the job stays active until jobFinished is called, either above or
        // in onLocationChanged.
        return true;
    }

    private void stopLocationUpdates() {
        ((LocationManager)this.getSystemService(Context.LOCATION_SERVICE)).removeUpdates((LocationListener)this);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        this.stopLocationUpdates();
        // Returning false asks the system not to reschedule a job that was stopped before a fix
        // arrived.
        return false;
    }


    @Override
    public void onLocationChanged(Location location) {
        Object[] logArgs = new Object[1];
        logArgs[0] = location;

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // A fix of exactly 0.0, 0.0 is not stored, but the widgets are still refreshed below.
        if(latitude != 0.0 || longitude != 0.0) {
            synchronized(this.getApplicationContext()) {
                new DefaultSettingsStore(this).putLong(RegistryKeys.LAST_WIDGET_LOCATION, new FixedPointLocation(latitude, longitude).toKey());
            }
        }

        WelriRaWidgetProvider.refreshWidgets(this);
        this.jobFinished(this.params, false);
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
}
