/*
 * A warning dialog lists waypoints by name under a title about missing waypoint precision. It lets
 * the user either confirm or go back to change them. newInstance stores the mode, service-time
 * data, waypoint id and names in the arguments, and onCreateDialog reads them back each time the
 * dialog is built. Confirming hands those values to the host activity through
 * NoWaypointsPrecisionListener.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

@SuppressLint("InflateParams")
public final class NoWaypointsPrecisionDialog extends BaseDialog {

    private Mode mode;
    private int waypointId;
    private ServiceTimeInfo serviceTime;
    private NoWaypointsPrecisionListener listener;
    Dialog dialog;
    TextView waypointsView;

    /**
     * waypointsNames is shown verbatim as a single text, so the caller formats any separators.
     */
    public static NoWaypointsPrecisionDialog newInstance(Mode mode, ServiceTimeInfo serviceTime, int waypointId,
                                                         String waypointsNames) {
        NoWaypointsPrecisionDialog dialog = new NoWaypointsPrecisionDialog();
        Bundle params = new Bundle();
        params.putString("waypoints_names", waypointsNames);
        // Mode is stored by name, and null is allowed; fromName turns a null or unknown name back
        // into null.
        params.putString("mode", mode != null ? mode.name() : null);
        params.putSerializable("service_time_data", serviceTime);
        params.putInt("waypoint_id", waypointId);
        dialog.setArguments(params);
        return dialog;
    }

    /**
     * Passes no service time and -1 as the waypoint id, so onConfirm then receives null and -1.
     */
    public static NoWaypointsPrecisionDialog newInstanceForNames(Mode mode, String waypointsNames) {
        return newInstance(mode, null, -1, waypointsNames);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.no_waypoints_precision_dialog, null);
        builder.setView(view);

        // The fields are restored from the arguments rather than kept from newInstance, so a
        // dialog recreated by the framework gets the same values.
        mode = Mode.fromName(getArguments().getString("mode"));
        serviceTime = (ServiceTimeInfo) getArguments().getSerializable("service_time_data");
        waypointId = getArguments().getInt("waypoint_id");
        waypointsView = (TextView) view.findViewById(R.id.waypoints_container);
        waypointsView.setText(getArguments().getString("waypoints_names"));

        builder.setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the mode, service time and waypoint id exactly as stored, including null
                // or -1 from newInstanceForNames.
                listener.onConfirm(mode, serviceTime, waypointId);
            }
        });
        // The change button adds no action of its own, and the listener is not called.
        builder.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //DO NOTHING
            }
        });
        builder.setTitle(getResources().getString(R.string.no_waypoints_precision));
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NoWaypointsPrecisionListener, or this cast throws
        // ClassCastException.
        listener = (NoWaypointsPrecisionListener) activity;
    }

    public interface NoWaypointsPrecisionListener {
        void onConfirm(Mode mode, ServiceTimeInfo serviceTime, int waypointId);
    }

    public enum Mode {
        DO_OPTIMIZE, ON_TIME_WINDOW, CLEAN;

        /**
         * Compares against each constant's name so that null matches nothing. Unlike valueOf, it
         * returns null instead of throwing for null or unknown names.
         */
        public static Mode fromName(String name) {
            if (DO_OPTIMIZE.name().equals(name)) return DO_OPTIMIZE;
            else if (ON_TIME_WINDOW.name().equals(name)) return ON_TIME_WINDOW;
            else if (CLEAN.name().equals(name)) return CLEAN;
            else return null;
        }
    }
}
