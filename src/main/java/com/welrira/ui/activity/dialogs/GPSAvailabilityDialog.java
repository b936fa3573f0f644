/*
 * A GPS prompt runs through a static entry point that checks the location service and shows the
 * dialog only if the GPS provider is off. The dialog asks a yes/no question and reports the answer
 * to the hosting activity, which must implement GPSAvailabilityListener. It cannot be cancelled,
 * so one of the two buttons always ends it.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.view.AlertDialogBuilder;

public final class GPSAvailabilityDialog extends BaseDialog {

    private GPSAvailabilityListener listener;

    /**
     * Returns true only when the dialog was actually shown, which requires GPS to be disabled and
     * the activity to be resumed. When GPS is on, or the activity is not resumed, nothing is shown
     * and false comes back.
     */
    public static boolean showIfGpsDisabled(BaseActivity activity) {
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        final boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Showing the fragment only while resumed avoids committing a fragment transaction after
        // the activity's state may have been saved.
        if (!isGpsEnabled && activity.getResumed()) {
            final GPSAvailabilityDialog gpsAvailabilityDialog = new GPSAvailabilityDialog();
            gpsAvailabilityDialog.show(activity.getSupportFragmentManager(), "gps_availability_dialog");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setCancelable(false);
        return new AlertDialogBuilder(getActivity())
                .setMessage(R.string.disabled_gps_message)
                .setTitle(R.string.information)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.GPSAvailabilityDialogAction(Button.POSITIVE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.GPSAvailabilityDialogAction(Button.NEGATIVE);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to implement GPSAvailabilityListener.
        listener = (GPSAvailabilityListener) activity;
    }

    public interface GPSAvailabilityListener {
        void GPSAvailabilityDialogAction(Button button);
    }

    public enum Button {
        POSITIVE, NEGATIVE
    }
}
