/*
 * start packs an optional route request and route id into the intent; onServiceBound reads them
 * back once to build the PlannerModel and hands the model to the fragment on every bind. The
 * button handlers check the model first, because it stays null until the service binds. Computing
 * a route goes through buildSummary, which may raise a confirmation dialog whose onConfirm leads
 * to the same navigate step. planMove and MoveCheck test a reordering against time windows, and
 * onTimeSwap carries out a move the user accepted. voiceIndex ties a voice request to the row that
 * receives its answer.
 */
package com.welrira.ui.activity.menus.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.model.planner.PlannerModel;
import com.welrira.model.planner.PlannerModelListener.WaypointChangeType;
import com.welrira.net.protocol.errors.RouteInfoResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.TimeLimit;
import com.welrira.services.context.ContextService;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.ui.activity.core.VoiceSearchActivity;
import com.welrira.ui.activity.dialogs.NoWaypointsPrecisionDialog;
import com.welrira.ui.activity.dialogs.ServiceTimeConflictDialog;
import com.welrira.ui.activity.dialogs.ServiceTimeInfo;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.DataChunkParcelable;

import java.util.List;
import java.util.UUID;

/**
 * The trip planner: the user lists the waypoints of a route, with stop times and time windows, and
 * sends it to navigation. It hosts TripPlannerFragment and owns the planner model, which it builds
 * once the context service is bound, from a stored route when one is edited. A row's voice button
 * fills that row from speech recognition.
 */
public class TripPlannerActivity extends VoiceSearchActivity implements NoWaypointsPrecisionDialog.NoWaypointsPrecisionListener,
        ServiceTimeConflictDialog.ServiceTimeConflictListener {

    /**
     * Null until the first onServiceBound and kept afterwards, so later binds reuse the same model
     * and its edits.
     */
    public PlannerModel plannerModel;

    /**
     * Found again after re-creation, or newly added, in onCreate; onServiceBound then writes the
     * service and the model into it.
     */
    private TripPlannerFragment fragment;

    /**
     * The row whose voice button started the recognition.
     */
    private int voiceIndex;

    /**
     * Opens the planner; the action is "action.plan.route" for a new plan or "action.edit.route"
     * for a stored one, whose id is then given.
     */
    public static void start(Activity activity, RouteRequest request, String action, UUID routeId) {
        // The action is stored as given; nothing here checks it against the two documented values.
        final Intent intent = new Intent(activity, TripPlannerActivity.class).setAction(action);
        if (request != null) {
            // Serialized into a DataChunkParcelable, which onServiceBound turns back into a
            // request with RouteRequest.fromStorage.
            intent.putExtra("extra.route_request", DataChunkParcelable.fromBuilder(request));
        }
        if (routeId != null) {
            // Stored as a string, which UUID.fromString parses back to the same id.
            intent.putExtra("extra.route_id", routeId.toString());
        }
        activity.startActivity(intent);
    }

    /**
     * Names the waypoints that have a stop time but no time window, so their arrival cannot be
     * checked; null when there is none.
     */
    public static String buildSummary(PlannerModel model) {
        if (model == null) {
            return null;
        }
        final StringBuilder names = new StringBuilder();
        for (PlannerWaypoint waypoint : model.getVisibleWaypoints()) {
            final TimeLimit timeLimit = waypoint.savedPoint;
            // Unresolved waypoints are left out even when they match; for example, if A has a
            // limit and no window and B has both, the result is just A's name.
            if (timeLimit != null && timeLimit.timeWindow == null && !waypoint.isUnresolved()) {
                // Names are joined by newlines, with none leading or trailing.
                if (names.length() > 0) {
                    names.append('\n');
                }
                names.append(waypoint.getDisplayName());
            }
        }
        // An empty builder means no waypoint matched, which is reported as null rather than as an
        // empty string.
        return names.length() > 0 ? names.toString() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the window and keeps its instance across rotations, so an existing
        // one is reused.
        fragment = (TripPlannerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new TripPlannerFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onServiceBound(boolean initial, ContextService contextService) {
        super.onServiceBound(initial, contextService);
        fragment.contextService = contextService;

        // Built only on the first bind, so the intent extras are read only then.
        if (plannerModel == null) {
            final Intent intent = getIntent();
            final RouteRequest request = intent.hasExtra("extra.route_request")
                    ? RouteRequest.fromStorage(DataChunkParcelable.readFromIntent(intent, "extra.route_request")) : null;
            final UUID routeId = intent.hasExtra("extra.route_id") ? UUID.fromString(intent.getStringExtra("extra.route_id")) : null;
            plannerModel = new PlannerModel(this, contextService.navigationService.settings.remoteData.storage.getRouteTypes(),
                    contextService.navigationService.settings.userLocations, routeId, request);
        }
        // Assigned and bound on every bind, so a fragment kept across re-creation gets the current
        // model.
        fragment.plannerModel = plannerModel;
        fragment.bindPlanner(plannerModel);
    }

    /**
     * A stop moved between two others must still fit its time window: moving a waypoint with a time
     * window past one that must be reached later is not allowed.
     */
    final MoveCheck planMove(int from, int to) {
        // Every index from low to high is checked except from, so the target is included. For
        // example, moving index 1 with a 10:00 start to index 3 checks indexes 2 and 3, and a
        // start after 10:00 at either is a conflict.
        final List<PlannerWaypoint> waypoints = plannerModel.getVisibleWaypoints();
        final int low = Math.min(from, to);
        final int high = Math.max(from, to);
        final TimeLimit moved = waypoints.get(from).savedPoint;
        // If the moved waypoint has no window start, every move is allowed.
        if (moved != null && moved.timeWindow != null && moved.timeWindow.startDate != null) {
            for (int i = low; i <= high; i++) {
                if (i == from) {
                    continue;
                }
                final TimeLimit other = waypoints.get(i).savedPoint;
                // A waypoint lacking a window start never blocks the move.
                if (other != null && other.timeWindow != null && other.timeWindow.startDate != null) {
                    // Moving down puts the waypoint after the others in between; up, before them.
                    final boolean conflict = from < to
                            ? other.timeWindow.startDate.after(moved.timeWindow.startDate)
                            : other.timeWindow.startDate.before(moved.timeWindow.startDate);
                    if (conflict) {
                        // The first conflict in ascending order is returned: the one closest to
                        // from when moving down, and closest to to when moving up.
                        return new MoveCheck(i);
                    }
                }
            }
        }
        // Also returned when from equals to, since from is then the only index in the range and it
        // is skipped.
        return new MoveCheck(-1);
    }

    public void onComputeRouteClicked(View view) {
        // Before the service binds there is no model, so the click is ignored.
        if (plannerModel == null) {
            return;
        }
        final String summary = buildSummary(plannerModel);
        // When the activity is not resumed the dialog is not shown and navigate runs at once,
        // without the question.
        if (summary != null && getResumed()) {
            // Asks first, since the stops without a time window are planned without one.
            NoWaypointsPrecisionDialog.newInstanceForNames(NoWaypointsPrecisionDialog.Mode.CLEAN, summary)
                    .show(getSupportFragmentManager(), "dialog");
        } else {
            navigate();
        }
    }

    public void onAddEditorClicked(View view) {
        if (plannerModel != null) {
            plannerModel.addWaypoint();
        }
    }

    /**
     * Asks for the route with its stops in the best order; the result reorders the editors.
     */
    public void onOptimizeClicked(View view) {
        final JobExecutor jobExecutor = getJobExecutor();
        // Nothing is sent when there is no executor or no model, or when createRoute returns null.
        final RouteBuilder routeBuilder = plannerModel != null ? plannerModel.createRoute(null) : null;
        if (jobExecutor != null && routeBuilder != null) {
            jobExecutor.executeWithDialog(new JobCallback() {
                @Override
                public void onResult(CancelableJob job, Object result) {
                    // The server answers with its order of the stops, which the model applies.
                    final RouteInfo routeInfo = ((RouteInfoResponse) result).getFirstItem();
                    if (routeInfo != null) {
                        plannerModel.applyRouteResult(routeInfo);
                    }
                }
            }, new RouteRequestJob(routeBuilder.build(), true), this);
        }
    }

    private void navigate() {
        final ContextService service = getContextService();
        // Reached from onComputeRouteClicked after its null check, and from onConfirm.
        final RouteBuilder routeBuilder = plannerModel.createRoute(null);
        if (service != null && routeBuilder != null) {
            // The route is handed to the map manager before the map screen starts, and finish then
            // takes the planner off the back stack.
            service.mapManager.setRoute(routeBuilder.build());
            startActivity(MapViewActivity.createDownloadAndNavigateIntent(this));
            finish();
        }
    }

    final void startVoiceInput(int index) {
        // Stored before the request because the result callbacks carry no index and read this
        // field instead.
        voiceIndex = index;
        requestVoiceSearch();
    }

    @Override
    protected void onVoiceResult(String query) {
        if (plannerModel != null) {
            plannerModel.setWaypointName(voiceIndex, query, true, WaypointChangeType.WAYPOINT_ADDED_FROM_VOICE_RECOGNITION);
        }
    }

    @Override
    protected void onPointSelected(FavoriteLocation point) {
        if (plannerModel != null) {
            // A chosen point fills the same row as a spoken name and is tagged as a voice change
            // as well.
            plannerModel.setWaypointLocation(voiceIndex, point, true, WaypointChangeType.WAYPOINT_ADDED_FROM_VOICE_RECOGNITION);
        }
    }

    @Override
    protected void onVoiceCancelled() {
        // The row keeps what it had.
    }

    @Override
    public final void onConfirm(NoWaypointsPrecisionDialog.Mode mode, ServiceTimeInfo serviceTime, int waypointId) {
        // The dialog's mode, service time and waypoint id are ignored; confirming always
        // navigates.
        navigate();
    }

    /**
     * Only swapIndex and indexToSwap are used; mode and borderedIndex are ignored.
     */
    @Override
    public final void onTimeSwap(ServiceTimeConflictDialog.Mode mode, int swapIndex, int indexToSwap, int borderedIndex) {
        // The user accepted the conflict: the move is made all the same.
        plannerModel.moveWaypoint(swapIndex, indexToSwap);
    }

    /**
     * Outcome of planMove: the index of the waypoint whose time window the move breaks, or -1.
     */
    static final class MoveCheck {
        /**
         * An index into the visible waypoints as they stood when planMove ran.
         */
        final int conflictIndex;

        MoveCheck(int conflictIndex) {
            this.conflictIndex = conflictIndex;
        }

        boolean isAllowed() {
            // Any negative value counts as allowed, though planMove only ever passes -1.
            return conflictIndex < 0;
        }
    }
}
