/*
 * Shows the chosen route settings with a five-second countdown, then forwards them to the host
 * activity unless the user acts first. The host must implement CountdownListener. onAttach stores
 * the host and creates the Handler that drives the ticks, so both exist before onCreateDialog
 * starts the first tick. Forwarding can come from the timer, the positive button, or a disabled
 * setting checked in onActivityCreated; each path stops pending ticks, dismisses the dialog and
 * calls onRouteSettingsForward. The negative button stops the countdown and opens the route
 * settings screen instead.
 */
package com.welrira.ui.activity.menus.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.menus.fragments.RouteDescriptionFormatter;
import com.welrira.ui.activity.menus.settings.preference.RouteSettingsPreferenceActivity;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

public final class RouteSettingsCountdownDialog extends BaseDialog {

    /**
     * Seconds still to show. Each tick reads this value and then decrements it, so it reaches 0 on
     * the sixth run.
     */
    private int remainingSeconds;
    private Runnable countdownRunnable;
    private Handler handler;
    private CountdownListener listener;

    @SuppressLint("InflateParams")
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        String title = args.getString("param.dialog_title");
        final RouteTypes routeTypes = RouteTypes.fromStorage(DataChunkParcelable.readFromBundle(args, "param.route_types"));
        final MultiRouteSettings routeSettings = getRouteSettings(args);

        View view = getActivity().getLayoutInflater().inflate(R.layout.planner_settings_dialog, null);
        final Activity activity = getActivity();
        ((TextView) view.findViewById(R.id.route_settings)).setText(
                RouteDescriptionFormatter.describeSettings(activity, routeSettings, routeTypes));

        final TextView countdownText = (TextView) view.findViewById(R.id.countdown);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Starts at 5, matching the 5 used as the total in the progress formula below.
        remainingSeconds = 5;
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Post-decrement: the first run shows 5 with progress 0, then 4 with 20, 3 with
                // 40, 2 with 60 and 1 with 80. The sixth run, five seconds later, reads 0 and
                // forwards.
                final int seconds = remainingSeconds--;
                if (seconds <= 0) {
                    forward(routeSettings);
                } else {
                    countdownText.setText(Integer.toString(seconds));
                    progressBar.setProgress((5 - seconds) * 100 / 5);
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        };

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(title).setView(view);

        builder.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stops the timer before leaving, so a queued tick cannot forward the settings
                // after the user chose to change them.
                cancelCountdown();
                dismissAllowingStateLoss();
                // Opens the settings screen with request code 1793, passing the same settings and
                // route types that the dialog shows.
                RouteSettingsPreferenceActivity.start(activity,
                        "com.welrira.activity.action.NAVIGATION_DIALOG_SETTINGS",
                        1793, routeSettings, routeTypes, false);
            }
        });

        builder.setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                forward(routeSettings);
            }
        });

        AlertDialog dialog = builder.create();
        // Runs the first tick at once so the text already shows 5 when the dialog appears; later
        // ticks come from the handler one second apart.
        countdownRunnable.run();
        return dialog;
    }

    /**
     * Reads the same settings key that newInstance writes.
     */
    private static MultiRouteSettings getRouteSettings(Bundle args) {
        return args.getParcelable("param.multi_route_settings");
    }

    public interface CountdownListener {
        void onRouteSettingsForward(MultiRouteSettings routeSettings);
        void onRouteSettingsCancelled();
    }

    /**
     * Packs the arguments that onCreateDialog reads back. Route types are wrapped in a
     * DataChunkParcelable, while the settings go in as a Parcelable.
     */
    public static RouteSettingsCountdownDialog newInstance(RouteTypes routeTypes, MultiRouteSettings routeSettings, String title) {
        final RouteSettingsCountdownDialog dialog = new RouteSettingsCountdownDialog();
        Bundle args = new Bundle();
        args.putString("param.dialog_title", title);
        args.putParcelable("param.route_types", DataChunkParcelable.fromBuilder(routeTypes));
        args.putParcelable("param.multi_route_settings", routeSettings);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Shared by the timer, the positive button and onActivityCreated. Cancelling first stops any
     * queued tick from forwarding a second time.
     */
    private void forward(MultiRouteSettings routeSettings) {
        cancelCountdown();
        this.dismissAllowingStateLoss();
        listener.onRouteSettingsForward(routeSettings);
    }

    /**
     * Does nothing until onCreateDialog has built the runnable.
     */
    private void cancelCountdown() {
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final DefaultSettingsStore store = new DefaultSettingsStore(getActivity());
        // When this setting is off, the dialog forwards at once without waiting for the countdown.
        if (!store.getBoolean(RegistryKeys.ROUTE_SETTING_DIALOG_ALLOW)) {
            forward(getRouteSettings(getArguments()));
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host that does not implement CountdownListener fails here with
        // IllegalStateException.
        if (!(activity instanceof CountdownListener)) {
            throw new IllegalStateException();
        }
        listener = (CountdownListener) activity;
        handler = new Handler();
    }

    @Override
    public final void onDetach() {
        // Removes queued ticks so that none runs after the host is gone.
        cancelCountdown();
        super.onDetach();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel, such as back or a tap outside, is reported to the host through
        // onRouteSettingsCancelled.
        listener.onRouteSettingsCancelled();
        super.onDetach();
    }
}
