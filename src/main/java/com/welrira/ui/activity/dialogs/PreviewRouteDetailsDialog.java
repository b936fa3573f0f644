/*
 * A route preview dialog shows the destination as the title, the intermediate points under a "via"
 * list and a description of the route settings. It offers change and go buttons. When created as
 * progressable, a Handler-driven countdown of ten one-second ticks updates a number and a progress
 * bar and then fires the go action by itself. Touching the details area cancels it. onAttach must
 * run before onCreateDialog, because it creates the Handler the countdown posts to and picks up
 * the optional PreviewRouteListener. onDetach stops any pending tick.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.services.map.RouteRepresentation;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.menus.fragments.RouteDescriptionFormatter;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public final class PreviewRouteDetailsDialog extends BaseDialog {

    private static final String lineSeparator = System.getProperty("line.separator");

    // Number of seconds in the automatic countdown, and the divisor for the progress percentage.
    private final int maxCountdown = 10;
    public PreviewRouteListener listener;
    Resources resources;
    private RouteRepresentation route;
    private PointArray routeInfo;
    // Starts as the argument and is cleared once the user touches the details, so the touch
    // handler acts only once.
    private boolean progressable;
    private boolean continueRoute;
    private TextView countdownView;
    private TextView viaView;
    private TextView waypointsView;
    private TextView settingsView;
    private Runnable countdownTask;
    private Handler handler;
    private int countdown;
    private int pointCount;
    private ProgressBar progressBar;
    private ScrollView scroller;
    private RouteTypes routeTypes;
    private Mode mode;

    public static PreviewRouteDetailsDialog newInstance(Mode mode, RouteRepresentation repr, boolean progressable, RouteTypes routeTypes) {
        PreviewRouteDetailsDialog dialog = new PreviewRouteDetailsDialog();
        Bundle params = new Bundle();
        params.putString("param.route_mode", mode.name());
        params.putParcelable("param.route_representation", repr);
        params.putBoolean("param.progressable", progressable);
        // The continue-route flag is always stored as false here, so the "resolved" markers in the
        // waypoint list are only added when arguments are set some other way.
        params.putBoolean("param.continue_route", false);
        params.putParcelable("param.route_types", DataChunkParcelable.fromBuilder(routeTypes));
        dialog.setArguments(params);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.preview_route_details_dialog_layout, null);
        builder.setView(view);

        route = getArguments().getParcelable("param.route_representation");
        // valueOf throws if the stored name is not a Mode constant. newInstance always stores
        // mode.name(), which also means mode must not be null there.
        mode = Mode.valueOf(getArguments().getString("param.route_mode"));
        progressable = getArguments().getBoolean("param.progressable");
        continueRoute = getArguments().getBoolean("param.continue_route");


        scroller = (ScrollView) view.findViewById(R.id.scroller);
        // touching the details stops the automatic countdown
        scroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (progressable) {
                    progressable = false;
                    cancelCountdown();
                    progressBar.setVisibility(View.GONE);
                    countdownView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        routeInfo = route.getDeclaration().routePoints;
        pointCount = routeInfo.items.length;

        resources = getActivity().getResources();
        String to = resources.getString(R.string.to);
        // The last route point is the destination and goes into the title, so the route needs at
        // least one point.
        builder.setTitle(to + ": " + routeInfo.items[pointCount - 1].getText());

        String via = resources.getString(R.string.via);
        viaView = (TextView) view.findViewById(R.id.via);
        viaView.setText(via + ":");

        waypointsView = (TextView) view.findViewById(R.id.waypoints);
        StringBuilder waypointsText = new StringBuilder();
        final Integer startIndex = route.getDeclaration().userLocationIndex;
        // the first point is listed only when the resolved count is exactly zero
        final int i = startIndex != null ? startIndex == 0 ? 0 : 1 : 1;
        final Integer lastResolved = route.getDeclaration().userLocationIndex;
        int counter = 0;
        // Lists points from i up to but excluding the last one, which is already in the title. For
        // example, 4 points with i = 1 lists indices 1 and 2.
        for (int index = i; index < pointCount - 1; index++) {
            counter++;
            waypointsText.append(routeInfo.items[index].getText());

            // A waypoint is marked resolved when its index is before userLocationIndex. With an
            // index of 3, points 1 and 2 get the suffix.
            if (continueRoute && lastResolved != null && index < lastResolved) {
                waypointsText.append(" ").append("(").append(getActivity().getResources().getString(R.string.resolved))
                        .append(")");
            }
            waypointsText.append(lineSeparator);
        }
        waypointsView.setText(waypointsText.toString());
        // With no intermediate points, the "via" label is hidden so it does not stand alone.
        if (counter == 0) {
            viaView.setVisibility(View.GONE);
        }

        settingsView = (TextView) view.findViewById(R.id.settings);
        // Route types come back from the same DataChunkParcelable bag that newInstance wrote under
        // this key.
        routeTypes = RouteTypes.fromStorage(DataChunkParcelable.readFromBundle(getArguments(), "param.route_types"));
        settingsView.setText(RouteDescriptionFormatter.describeRoute(getActivity(), route.getDeclaration(), routeTypes));

        builder.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelCountdown();
                if (listener != null) {
                    listener.onRouteAction(Mode.CHANGE, route);
                }
                dismiss();
            }
        });
        // The go button reads "forward" while an automatic countdown is running and "navigate"
        // otherwise. It reports the dialog's own mode, whereas the change button always reports
        // CHANGE.
        builder.setPositiveButton(progressable ? R.string.forward : R.string.navigate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelCountdown();
                if (listener != null) {
                    listener.onRouteAction(mode, route);
                }
                dismiss();
            }
        });

        countdownView = (TextView) view.findViewById(R.id.countdown);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        if (progressable) {
            countdownView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            countdown = maxCountdown;
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // The post-decrement shows the value before this tick. Starting at 10, the
                    // first run shows 10 with 0 percent, and the tenth shows 1 with 90 percent.
                    // The eleventh run sees 0 and fires the action, roughly ten seconds after
                    // creation.
                    int overallCountdown = countdown--;
                    if (overallCountdown <= 0) {
                        // Dismissing is skipped when the activity is gone or not resumed. The
                        // listener is still notified so the route action happens either way.
                        if (getActivity() != null && ((BaseActivity) getActivity()).getResumed()) {
                            dismiss();
                        }
                        cancelCountdown();
                        if (listener != null) {
                            listener.onRouteAction(mode, route);
                        }
                    } else {
                        countdownView.setText(Integer.toString(overallCountdown));
                        handler.postDelayed(countdownTask, 1000);
                        // The percentage is the elapsed share of maxCountdown. For example,
                        // overallCountdown 7 gives 100 * 3 / 10 = 30.
                        progressBar.setProgress((100 * (maxCountdown - overallCountdown)) / maxCountdown);
                    }
                }
            };
            countdownTask.run();
        }

        return builder.create();
    }

    // Removes pending ticks only if a countdown was ever created. The Handler from onAttach must
    // exist by then.
    private void cancelCountdown() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Handler is bound to the thread calling onAttach, so countdown ticks run there.
        handler = new Handler();
        // The listener is optional; when the context does not implement it, button presses and the
        // countdown only close the dialog.
        listener = context instanceof PreviewRouteListener ? (PreviewRouteListener) context : null;
    }

    @Override
    public void onDetach() {
        cancelCountdown();
        super.onDetach();
    }

    public enum Mode {
        FORWARD_MEMORY, FORWARD_STORED, CHANGE
    }

    public interface PreviewRouteListener {
        void onRouteAction(Mode mode, RouteRepresentation routeRepresentation);
    }

}
