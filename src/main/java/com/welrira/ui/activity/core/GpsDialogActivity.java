/*
 * Activity layer that prompts the user to enable GPS until the prompt has been answered. After
 * each resume it shows the GPS availability dialog unless gpsDialogDismissed is already true. The
 * flag is set by any dialog button, by an activity result, or by what the dialog call returns. It
 * is saved to and restored from the instance-state bundle, so re-creating the activity keeps it.
 * The positive button opens the system location settings for a result.
 */
package com.welrira.ui.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.welrira.ui.activity.dialogs.GPSAvailabilityDialog;

public abstract class GpsDialogActivity extends VoiceSearchActivity implements GPSAvailabilityDialog.GPSAvailabilityListener {

    private static final String IGNORE_GPS_DIALOG = "ignore.gps.dialog";
    /**
     * True once the prompt should not be shown again; onAccepted reads it.
     */
    private boolean gpsDialogDismissed;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        if (savedInstanceState != null) {
            gpsDialogDismissed = savedInstanceState.getBoolean(IGNORE_GPS_DIALOG, false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            gpsDialogDismissed = savedInstanceState.getBoolean(IGNORE_GPS_DIALOG, false);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (!onAccepted()) {
            // Stores the boolean that showIfGpsDisabled returns, so that result decides whether
            // the next resume asks again.
            gpsDialogDismissed = GPSAvailabilityDialog.showIfGpsDisabled(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(IGNORE_GPS_DIALOG, gpsDialogDismissed);
    }

    @Override
    protected boolean onActivityResultPreService(int requestCode, int resultCode, Intent data) {
        gpsDialogDismissed = true;
        return super.onActivityResultPreService(requestCode, resultCode, data);
    }

    @Override
    public void GPSAvailabilityDialogAction(GPSAvailabilityDialog.Button butt) {
        gpsDialogDismissed = true;

        switch (butt) {
        case POSITIVE:
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(i, 7169);
            break;
        default:
            break;
        }
    }

    protected boolean onAccepted() {
        return gpsDialogDismissed;
    }
}
