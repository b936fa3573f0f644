/*
 * Shows the trip planner as a column of editable waypoint rows and keeps it in step with a
 * PlannerModel, registering itself as the model's listener. Once the views exist, bindPlanner
 * wires the model, builds a WaypointFieldsController and rebuilds every row. After that, model
 * callbacks rebuild the rows, update the circle buttons or fill the route details panel. Each row
 * gets swipe, drag and text listeners that share the fragment's package-private fields. Via rows
 * are tagged -1 and kept read-only, while regular rows carry their index and can be reordered by
 * drag and drop. When the last waypoint is set, a route request job runs and its result is applied
 * back to the model.
 */
package com.welrira.ui.activity.menus.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.model.planner.InvalidWaypointListener;
import com.welrira.model.planner.PlannerModel;
import com.welrira.model.planner.PlannerModelListener;
import com.welrira.net.protocol.errors.RouteInfoResponse;
import com.welrira.net.protocol.objects.RouteInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.TimeLimit;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.HintsManager;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.routeactions.RouteActionHandler;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.dialogs.NoWaypointsPrecisionDialog;
import com.welrira.ui.activity.dialogs.ServiceTimeConflictDialog;
import com.welrira.ui.activity.misc.ModeSelectorView;
import com.welrira.ui.controller.NoPendingEntriesCheck;
import com.welrira.ui.controller.RouteSettingsPagerAdapter;
import com.welrira.ui.controller.FocusChangeListener;
import com.welrira.ui.controller.DropDownWatcher;
import com.welrira.ui.controller.WaypointClickListener;
import com.welrira.ui.controller.WaypointFieldsController;
import com.welrira.ui.controller.WaypointTextWatcher;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.ui.utils.hints.BaseHintsAdapter;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.FixedArrayCollection;
import com.welrira.utils.Formatter;
import com.welrira.utils.SearchHintProvider;
import com.welrira.utils.SwipeDeleteListener;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.BlockableScroll;
import com.welrira.view.CircleButton;
import com.welrira.view.HintsTextView;
import com.welrira.view.MenuBar;
import com.welrira.view.TripPlannerWaypointMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class TripPlannerFragment extends Fragment implements PlannerModelListener, ModeSelectorView.ModeListener {

    /**
     * Package-private so that the row callbacks can reach it. It serves as a Context for toasts
     * and formatting, and also supplies the job executor, navigation service and route action
     * handler.
     */
    ContextService contextService;
    /**
     * The model whose rows are shown; onWaypointChanged replaces it with the model that raised the
     * event.
     */
    PlannerModel plannerModel;
    TripPlannerActivity activity;
    MenuBar menuBar;
    private ModeSelectorView routeKindsSelector;
    /**
     * Holds one inflated row per via waypoint, followed by one per visible waypoint, in the order
     * addEditors appends them.
     */
    ViewGroup editorsContainer;
    RouteSettingsPagerAdapter routePagerAdapter;
    WaypointFieldsController editorController;
    private SearchHintProvider nameFormatter;
    private SoftKeyboardHelper keyboardHelper;
    private BlockableScroll scroll;
    private LinearLayout detailsLayout;
    private TextView detailsData;
    private ProgressBar detailsProgress;
    private Handler handler;
    /**
     * Reset at the start of each addEditors call and set when any row of that call has a time
     * limit. rebuildEditors calls addEditors twice, so the value left behind reflects the
     * visible-waypoint rows. computeRoute reads it to choose between the summary dialog and
     * routing.
     */
    private boolean serviceTimesShown = false;
    /**
     * The row index whose search field has hints enabled after a rebuild; -1 matches no row.
     */
    int focusedIndex = -1;
    /**
     * True until the first bindPlanner rebuild, so only that rebuild passes inReaction as false.
     */
    private boolean firstUpdate = true;
    /**
     * One runnable instance is reused, so every scheduleRefresh posts the same object.
     */
    private final Runnable refreshRunnable = new DeferredUpdateRunnable(this);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TripPlannerActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (TripPlannerActivity) context;
        this.nameFormatter = new SearchHintProvider(activity);
        this.keyboardHelper = new SoftKeyboardHelper(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        // The instance and its fields, including the controller and the model, survive
        // configuration changes. The views are still recreated, which is why onCreateView looks
        // them up again and onStart rebinds.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View plannerView = inflater.inflate(R.layout.trip_planner, container, false);
        this.scroll = plannerView.findViewById(R.id.blockable_scroll);
        this.editorsContainer = plannerView.findViewById(R.id.planner_editors_container);
        this.detailsLayout = plannerView.findViewById(R.id.planner_details);
        // The details panel stays hidden until computeRoute starts a request or onRouteEstimate
        // delivers a result.
        this.detailsLayout.setVisibility(View.GONE);
        this.detailsData = plannerView.findViewById(R.id.planner_details_data);
        this.detailsProgress = plannerView.findViewById(R.id.planner_details_progress);
        this.routePagerAdapter = new RouteSettingsPagerAdapter(getChildFragmentManager(), plannerView.findViewById(R.id.pager));
        this.menuBar = plannerView.findViewById(R.id.planner_menu);
        this.routeKindsSelector = new ModeSelectorView(plannerView.findViewById(R.id.route_kinds));
        // Mode taps on the selector arrive in onModeSelected.
        this.routeKindsSelector.modeListener = this;
        return plannerView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start; bindPlanner does nothing while the model is null or the views have
        // not been created yet.
        bindPlanner(plannerModel);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The controller's saved locations, hints and field state are cleared before the
        // controller is dropped, so nothing of the old rows stays referenced through it.
        if (editorController != null) {
            WaypointFieldsController controller = editorController;
            controller.savedLocations.clear();
            controller.hintsStore.hints.clear();
            controller.reset();
            editorController = null;
        }
        if (plannerModel != null) {
            // Unhooks this fragment so that later model events do not reach a destroyed fragment.
            plannerModel.listener = null;
        }
        this.activity = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (editorController != null) {
            editorController.focusNextEmptyField(false);
        }
    }

    /**
     * Called through the lambda given to the controller; it searches hints only when the drop-down
     * is allowed and an adapter exists, and otherwise does nothing.
     */
    static void showHint(ContextService contextService, String text, boolean hintsVisible, BaseHintsAdapter hintsAdapter) {
        if (hintsVisible && hintsAdapter != null) {
            hintsAdapter.search(text, null, contextService, contextService.jobExecutor);
        }
    }

    void bindPlanner(PlannerModel plannerModel) {
        if (plannerModel != null && editorsContainer != null) {
            // Replaces any earlier listener, so only this fragment receives the model's callbacks.
            plannerModel.listener = this;
            // One controller for the model's rows; the retained fragment keeps it across rotations.
            if (editorController == null || editorController.plannerModel != plannerModel) {
                editorController = new WaypointFieldsController(activity, plannerModel, contextService.navigationService.getRemoteData(), true,
                        (query, dropDownAllowed, adapter) -> showHint(contextService, query, dropDownAllowed, adapter));
            }
            // Republishes a route result that already exists, so its listeners show it again after
            // a rebind.
            if (plannerModel.routeResult != null) {
                plannerModel.notifyRouteUpdated();
            }
            updateRouteKinds(plannerModel);
            // The first binding passes false, and every later binding passes true.
            rebuildEditors(!firstUpdate);
            firstUpdate = false;
            updateButtons();
            scheduleRefresh();
            // The buttons get fresh click listeners only when a view exists; each bind replaces
            // the listeners set by the previous one.
            View view = getView();
            if (view != null) {
                CircleButton optimizeButton = view.findViewById(R.id.planner_optimize_waypoints);
                optimizeButton.setClickListener(new OptimizeClickListener(this));
                CircleButton addButton = view.findViewById(R.id.planner_add_waypoint);
                addButton.setClickListener(new AddEditorClickListener(this));
                CircleButton computeButton = view.findViewById(R.id.planner_navigate_to_waypoints);
                computeButton.setClickListener(new ComputeRouteClickListener(this));
            }
        }
    }

    /**
     * Shows only the modes found in the model's route profile, and passes the model's multi-route
     * count to the selector as the mode to select.
     */
    public void updateRouteKinds(PlannerModel plannerModel) {
        this.routeKindsSelector.setVisibleModes(plannerModel.routeProfile);
        this.routeKindsSelector.selectMode(plannerModel.getMultiRouteCount());
    }

    /**
     * Walks the view tree depth first and detaches the adapter from every AutoCompleteTextView
     * found at any nesting level.
     */
    private static void clearAdapters(ViewGroup container) {
        for (int i = 0, count = container.getChildCount(); i < count; ++i) {
            View editor = container.getChildAt(i);
            if (editor instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) editor).setAdapter(null);
            }
            if (editor instanceof ViewGroup) {
                clearAdapters((ViewGroup) editor);
            }
        }
    }

    /**
     * Clears and recreates all rows from the model. inReaction is passed on to focusNextEmptyField
     * and decides how focus is placed after the rebuild.
     */
    private void rebuildEditors(boolean inReaction) {
        keyboardHelper.hideKeyboardFromWindow();
        if (this.plannerModel != null) {
            // The controller is reset before the rows go away, because addEditors refills its
            // fields, waypoint map and view states from scratch.
            editorController.reset();
            clearAdapters(editorsContainer);
            editorsContainer.removeAllViews();
            // A null via list is treated as empty; otherwise a read-only view of the model's list
            // is used.
            List<PlannerWaypoint> viaPoints = plannerModel.viaWaypoints == null
                    ? Collections.<PlannerWaypoint>emptyList()
                    : Collections.unmodifiableList(plannerModel.viaWaypoints);
            List<PlannerWaypoint> waypoints = plannerModel.getVisibleWaypoints();
            HintsManager hintsManager = contextService.navigationService.tracker;
            hintsManager.refreshAdapters();
            // Via rows are added first, so the container order is all via rows followed by the
            // visible waypoints.
            addEditors(viaPoints, hintsManager, true);
            addEditors(waypoints, hintsManager, false);
            editorController.focusNextEmptyField(inReaction);
            // A planner needs at least two rows; for example, 0 via rows plus 1 visible waypoint
            // gives 1, so one waypoint is added. This check runs after focus has been placed.
            if (viaPoints.size() + waypoints.size() < 2) {
                plannerModel.addWaypoint();
            }
        }
    }

    /**
     * Inflates one row per waypoint and wires its search field, buttons, swipe and drag listeners,
     * service-time line and marker. viaPoints selects the read-only via layout or the editable
     * layout.
     */
    private void addEditors(List<PlannerWaypoint> waypoints, HintsManager hintsManager, boolean viaPoints) {
        serviceTimesShown = false;
        for (int i = 0, count = waypoints.size(); i < count; i++) {
            View editor = View.inflate(activity, R.layout.planner_editor, null);
            final PlannerWaypoint waypoint = waypoints.get(i);
            HintsTextView search = editor.findViewById(R.id.search);
            // Each field is registered in the controller's lists and maps, keyed by the search
            // view.
            editorController.fields.add(search);
            editorController.waypointByView.put(search, waypoint);
            // A waypoint with a GPS point has its location saved. If it also has a query, its
            // field is marked as pending.
            if (waypoint.gpsPoint != null) {
                editorController.savedLocations.put(waypoint, waypoint.gpsPoint);
                if (waypoint.query != null) {
                    editorController.pendingFields.add(search);
                }
            }
            search.setFamilyInitializationInformer(new NoPendingEntriesCheck(editorController));
            // i counts within the current list, so focusedIndex is compared against the via list
            // and the visible list separately.
            search.hintsVisible = i == focusedIndex;
            View whiteRectangle = editor.findViewById(R.id.white_rectangle);
            View voice = editor.findViewById(R.id.voice);
            View more = editor.findViewById(R.id.more);
            View clean = editor.findViewById(R.id.clean);
            View dragBackground = editor.findViewById(R.id.dragging_container);
            // Via rows are tagged -1 and regular rows are tagged with their index, so the third
            // visible row gets 2. disableEditors, enableEditors and WaypointDragListener all skip
            // -1.
            int tag = viaPoints ? -1 : i;
            for(View v : new View[]{editor, search, voice, more, clean}) {
                v.setTag(tag);
            }
            View buttonsContainer = editor.findViewById(R.id.buttons_container);
            boolean lastWaypoint = (i == (count - 1));
            boolean firstWaypoint = (i == 0);
            // The swipe listener learns the row count, whether this row is first or last, and
            // whether it is a via row. The via flag is also EditorDragCallbacks' fixed flag.
            SwipeDeleteListener sdl = new SwipeDeleteListener(activity, search.getRootView(),
                    whiteRectangle, count, firstWaypoint || lastWaypoint, viaPoints, scroll,
                    new EditorDragCallbacks(this, viaPoints, dragBackground, i),
                    new EditorVisibilityCallbacks(this, buttonsContainer));
            for (View v : new View[]{editor, search, voice, more, clean}) {
                v.setOnTouchListener(sdl);
            }
            editor.setOnClickListener(SwipeDeleteListener.EMPTY_CLICK_LISTENER);
            // This reads back the tag set above: -1 for via rows, i otherwise.
            int dragIndex = (int) editor.getTag();
            editor.setOnDragListener(new WaypointDragListener(dragIndex));
            // A row already placed at a GPS point shows grey text and requests focus.
            if (waypoint.hasGpsPoint()) {
                search.setTextColor(Color.GRAY);
                search.requestFocusFromTouch();
            }

            View gpsButton = editor.findViewById(R.id.unlock_waypoint);
            View unlock = editor.findViewById(R.id.dummy);
            editorController.viewStates.put(search,
                    new WaypointFieldsController.WaypointFieldViews(i, viaPoints, more, voice, clean, unlock));
            search.setTextProvider(editorController.textProvider);
            // These tags overwrite the -1 set earlier, so the buttons always carry i even on via
            // rows. The voice listener reads this tag as the waypoint index.
            more.setTag(i);
            voice.setTag(i);
            clean.setTag(i);
            voice.setOnClickListener(v -> activity.startVoiceInput((int) v.getTag()));
            gpsButton.setTag(i);
            clean.setOnClickListener(new WaypointClickListener(editorController, viaPoints, search, i));

            // Via rows are read-only: the search field is disabled, the more and voice buttons are
            // hidden, and the unlock button is shown.
            if (viaPoints) {
                more.setVisibility(View.GONE);
                voice.setVisibility(View.GONE);
                gpsButton.setVisibility(View.VISIBLE);
                search.setEnabled(false);
            } else {
                // The first waypoint is left out because it defaults to the current GPS position;
                // among the others, pendingFocusField keeps the first candidate unless a later non-last
                // row replaces it.
                if (i > 0 && !waypoint.hasGpsPoint()) {  // different behaviour for 1st waypoint
                    if (editorController.pendingFocusField == null || i < (count - 1))
                        editorController.pendingFocusField = search;
                }
                // The clear button is shown only when the field already has text.
                clean.setVisibility(search.getText().length() > 0 ?
                        View.VISIBLE : View.GONE);
                gpsButton.setVisibility(View.GONE);
            }

            search.setDropDownNotifier(new DropDownWatcher(editorController, search, i));
            search.setFocusNotifier(new FocusChangeListener(editorController, search, i));

            search.addTextChangedListener(new WaypointTextWatcher(editorController, search, waypoint, i));
            // This check runs after the branch above, so an unavailable voice input hides the
            // button on every row.
            if (!activity.isVoiceAvailable())
                voice.setVisibility(View.GONE);
            TripPlannerWaypointMarker marker = editor.findViewById(R.id.waypoint_marker);
            TimeLimit timeLimit = waypoint.savedPoint;
            TextView duration = editor.findViewById(R.id.stop);
            // There are three cases. With no time limit, the service-time line is hidden. With a
            // time limit but no arrival and departure times from the route at this index, the text
            // is the optional time window, then the minutes. Otherwise, updateServiceTime colors
            // the line and shows the route's arrival and departure times.
            if (timeLimit == null) {
                LinearLayout serviceTime = editor.findViewById(R.id.service_time_container);
                serviceTime.setVisibility(View.GONE);
            } else if (plannerModel.routeResult == null || i >= plannerModel.routeResult.waypoints.size() ||
                    plannerModel.routeResult.waypoints.items[i].arrivalTime == null
                    || plannerModel.routeResult.waypoints.items[i].departureTime == null) {
                serviceTimesShown = true;
                StringBuilder builder = new StringBuilder();
                boolean clockedArrival = waypoint.savedPoint != null && waypoint.savedPoint.timeWindow != null;
                if (clockedArrival) {
                    boolean s24 = DateFormat.is24HourFormat(contextService);
                    builder.append(Formatter.formatTime(timeLimit.timeWindow.startDate.getTime(), s24))
                            .append(" - ")
                            .append(Formatter.formatTime(timeLimit.timeWindow.endDate.getTime(), s24))
                            .append(", ");
                }
                // For example, a limit with a time window and 15 minutes reads "<start> - <end>,
                // 15" followed by the short minutes label.
                builder.append(timeLimit.mins).append(getResources().getString(R.string.minutes_short));
                duration.setText(builder.toString());
            } else {
                serviceTimesShown = true;
                LinearLayout serviceTime = editor.findViewById(R.id.service_time_container);
                // The stop fits when there is no window, no end date, or an arrival that is not
                // after the end. An arrival of 10:05 against an end of 10:00 fails, and the line
                // turns red.
                if (timeLimit.timeWindow == null || timeLimit.timeWindow.endDate == null ||
                        !plannerModel.routeResult.waypoints.items[i].arrivalTime.after(timeLimit.timeWindow.endDate)) {
                    updateServiceTime(i, true, serviceTime, duration);
                } else {
                    updateServiceTime(i, false, serviceTime, duration);
                }
            }

            // Via markers are marked selected and have every line and mark hidden.
            if (viaPoints) {
                marker.selected = true;
                marker.topLine.setVisibility(View.GONE);
                marker.bottomLine.setVisibility(View.GONE);
                marker.ovalMark.setVisibility(View.GONE);
                marker.ringMark.setVisibility(View.GONE);
            } else {
                hintsManager.attachAdapter(search);
                // A threshold of 1 makes suggestions start after the first typed character.
                search.setThreshold(1);
                search.setOnEditorActionListener(new EditorActionHandler((TripPlannerActivity) getActivity()));
                search.setOnClickListener(new HintClickListener(i, count, search));
                search.setOnItemClickListener(new HintItemClickListener(this, search, i));
                int eventIndex = (int) editor.getTag();
                boolean hasTimeLimit = timeLimit != null;

                // Only unselected markers are reshaped here. With a time limit, the lines are
                // lengthened and the marks pushed down by markerOffset, and the bottom line also
                // grows by lineOffset.
                if (!marker.selected) {
                    RelativeLayout.LayoutParams topLinesParams = (RelativeLayout.LayoutParams) marker.topLine.getLayoutParams();
                    RelativeLayout.LayoutParams bottomLinesParams = (RelativeLayout.LayoutParams) marker.bottomLine.getLayoutParams();
                    LinearLayout.LayoutParams nobleMarkParams = (LinearLayout.LayoutParams) marker.ringMark.getLayoutParams();
                    LinearLayout.LayoutParams dotParams = (LinearLayout.LayoutParams) marker.ovalMark.getLayoutParams();
                    if (hasTimeLimit) {
                        topLinesParams.height += marker.markerOffset;
                        bottomLinesParams.height += marker.markerOffset + marker.lineOffset;
                        bottomLinesParams.topMargin += (int) marker.markerOffset;
                        nobleMarkParams.topMargin += marker.markerOffset;
                        dotParams.topMargin += marker.markerOffset;
                    }
                    // eventIndex equals i on regular rows, so the first case is a list of one row;
                    // the others are the first, last and middle rows. Only middle rows pass true
                    // as the first flag.
                    if (i == (count - 1) && eventIndex == 0) {
                        marker.setMarkerVisibility(false, true, false, false);
                    } else if (i == 0) {
                        marker.setMarkerVisibility(false, true, false, true);
                    } else if (i == (count - 1)) {
                        marker.setMarkerVisibility(false, true, true, false);
                    } else {
                        marker.setMarkerVisibility(true, false, true, true);
                    }
                }

                // The first row's empty field stands for the current GPS position, while the
                // others get a hint built from the remote data.
                if (i == 0) {
                    search.setHint(R.string.current_gps_position);
                } else {
                    search.setHint(nameFormatter.buildHintText(contextService.navigationService.getRemoteData()));
                }

                // This re-enables the rows already in the container; the current row is added just
                // after.
                enableEditors();
            }
            editorsContainer.addView(editor);
        }
    }

    /**
     * Focuses the search field only when it is the last row, and shows the cursor in every case.
     */
    static void focusLastEditor(int i, int count, HintsTextView search) {
        if (i == (count - 1)) {
            search.updateFocus(true);
        }
        search.setCursorVisible(true);
    }

    public static void showKeyboard(View view, Context context) {
        // The system service may be null, in which case nothing happens.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Maps the tapped mode to the model's trip type, clears the stored route result, and notifies
     * the model's listener when one is set. The model is read from the activity, not from this
     * fragment's field.
     */
    @Override
    public final void onModeSelected(int modeIndex) {
        TripPlannerActivity tripPlannerActivity = activity;
        if (tripPlannerActivity.plannerModel != null) {
            PlannerModel model = tripPlannerActivity.plannerModel;
            // the mode of the stored route type keeps the stored type, any other mode takes the type listed for it
            if (model.context != null
                    && modeIndex == MultiRouteSettings.getTypeCode(model.routeProfile,
                    Integer.valueOf(MultiRouteSettings.getTripType(model.context)))) {
                model.multiRouteSettings.tripType = MultiRouteSettings.getTripType(model.context);
            } else {
                Integer routeTypeId = null;
                // The first route type whose kind equals the mode index wins; if none matches, the
                // trip type becomes null.
                for (RouteType routeType : model.routeProfile) {
                    if (routeType.kind == modeIndex) {
                        routeTypeId = routeType.identifier;
                        break;
                    }
                }
                model.multiRouteSettings.tripType = routeTypeId;
            }
            // Clearing the route result drops the route that was computed for the previous mode.
            model.routeResult = null;
            if (model.listener != null) {
                model.setMultiRouteSettings(model.multiRouteSettings);
                model.listener.onModelUpdated(model);
            }
        }
    }

    @Override
    public final void onModelUpdated(PlannerModel plannerModel) {
        updateRouteKinds(plannerModel);
        updateButtons();
        scheduleRefresh();
    }

    /**
     * The optimize button needs at least four waypoints and a single route; the add button hides
     * once the waypoint limit is reached; the compute button is always shown.
     */
    private void updateButtons() {
        boolean maxWaypoints = plannerModel.isWaypointLimitReached();
        boolean optimizeButtons = plannerModel.waypoints.size() >= 4 && plannerModel.getMultiRouteCount() == 1;
        View view = this.getView();
        if (view != null) {
            CircleButton optimizeCircle = view.findViewById(R.id.planner_optimize_waypoints);
            CircleButton addCircle = view.findViewById(R.id.planner_add_waypoint);
            CircleButton computeCircle = view.findViewById(R.id.planner_navigate_to_waypoints);
            optimizeCircle.setVisibility(optimizeButtons ? View.VISIBLE : View.GONE);
            addCircle.setVisibility(maxWaypoints ? View.GONE : View.VISIBLE);
            computeCircle.setVisibility(View.VISIBLE);
            int usedCircleButtons = (optimizeCircle.getVisibility() == View.VISIBLE ? 1 : 0)
                                  + (addCircle.getVisibility() == View.VISIBLE ? 1 : 0)
                                  + (computeCircle.getVisibility() == View.VISIBLE ? 1 : 0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) menuBar.getLayoutParams();
            int circleButtonSizeLimit = menuBar.getResources().getDimensionPixelSize(R.dimen.menu_bar_max_width_or_height_for_all_buttons);
            // The bar's maximum size scales with the number of visible buttons; for example, 2
            // buttons with a 300 px limit give 2 * 300 / 3 = 200 px. This limit constrains the
            // width in portrait and the height otherwise.
            int maxSizeForButtons = usedCircleButtons * circleButtonSizeLimit / 3;
            if (menuBar.portrait) {
                layoutParams.matchConstraintMaxWidth = maxSizeForButtons;
            } else {
                layoutParams.matchConstraintMaxHeight = maxSizeForButtons;
            }
            menuBar.setLayoutParams(layoutParams);
            // The compute button is always visible, so a count of 1 means it stands alone. With 2
            // buttons, whichever of optimize and add is visible sits on the left.
            if (usedCircleButtons == 1) {
                computeCircle.setPosition(CircleButton.Position.ALONE);
            } else if (usedCircleButtons == 2) {
                optimizeCircle.setPosition(CircleButton.Position.LEFT);
                addCircle.setPosition(CircleButton.Position.LEFT);
                computeCircle.setPosition(CircleButton.Position.RIGHT);
            } else if (usedCircleButtons == 3) {
                optimizeCircle.setPosition(CircleButton.Position.LEFT);
                addCircle.setPosition(CircleButton.Position.CENTER);
                computeCircle.setPosition(CircleButton.Position.RIGHT);
            }
        }
    }

    private void scheduleRefresh() {
        // The Handler was created in onCreate, so the refresh runs on that thread's message queue.
        handler.post(refreshRunnable);
    }

    /**
     * Adopts the model that changed, rebuilds every row and refreshes the buttons, then requests a
     * route once the last waypoint is set. This happens only while an activity is attached.
     */
    @Override
    public final void onWaypointChanged(PlannerModel model, boolean optimized, WaypointChangeType changeType) {
        this.plannerModel = model;
        if (optimized) {
            Toast.makeText(this.contextService, R.string.route_is_optimized, Toast.LENGTH_LONG).show();
        }
        // inReaction is true only for waypoints added from another activity, the coordinates
        // dialog or voice recognition.
        rebuildEditors(changeType == WaypointChangeType.WAYPOINT_ADDED_FROM_ANOTHER_ACTIVITY
                        || changeType == WaypointChangeType.WAYPOINT_ADDED_FROM_COORDINATES_DIALOG
                        || changeType == WaypointChangeType.WAYPOINT_ADDED_FROM_VOICE_RECOGNITION);
        updateButtons();
        if (activity != null) {
            if (model.isLastWaypointSet()) {
                computeRoute(model);
            }
        }
    }

    /**
     * Either shows a summary dialog or starts a route request job. The summary is built from the
     * fragment's model, while the route is built from the model passed in.
     */
    void computeRoute(final PlannerModel plannerModel) {
        String summary = TripPlannerActivity.buildSummary(this.plannerModel);
        boolean messageShown = false;
        // When service times are shown, a summary exists and the activity is resumed, the dialog
        // is shown instead of routing.
        if (serviceTimesShown && summary != null && activity.getResumed()) {
            NoWaypointsPrecisionDialog.newInstanceForNames(NoWaypointsPrecisionDialog.Mode.CLEAN, summary)
                    .show(activity.getSupportFragmentManager(), "dialog");
            messageShown = true;
        }
        if (!messageShown) {
            RouteBuilder routeBuilder = plannerModel.createRoute((InvalidWaypointListener) null);
            // A null builder or a null resolved request means no job starts, and the details panel
            // is left as it was.
            if (routeBuilder != null) {
                RouteActionHandler actionHandler = contextService.routeActionHandler;
                JobCallback callback = new JobCallback() {
                    @Override
                    public void onError(CancelableJob job, JobException e) {
                        // On failure the details panel is hidden again.
                        TripPlannerFragment.this.onModelReset();
                    }

                    @Override
                    public void onSuccess(CancelableJob job, Object result) {
                        // Only the first route in the response is applied to the model.
                        RouteInfo routeInfo = ((RouteInfoResponse) result).getFirstItem();
                        TripPlannerFragment.this.plannerModel.applyRouteResult(routeInfo);
                    }
                };
                boolean started;
                RouteRequest routeRequest = actionHandler.resolveRoute(routeBuilder, null);
                if (routeRequest != null) {
                    actionHandler.viewUpdater.execute(callback, new RouteRequestJob(routeRequest));
                    started = true;
                } else {
                    started = false;
                }
                if (started) {
                    // While the job runs, the panel shows only its progress bar.
                    detailsProgress.setVisibility(View.VISIBLE);
                    detailsData.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onModelReset() {
        detailsLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onRouteEstimate(float distance, int duration) {
        Resources resources = getResources();
        // The details text reads as "<distance>, <duration>" and replaces the progress bar.
        detailsData.setText(String.format("%s, %s", Formatter.formatDistance(distance, resources), Formatter.formatDuration(duration, resources)));
        detailsProgress.setVisibility(View.GONE);
        detailsData.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called when a drag starts; it disables the search fields of regular rows only, leaving via
     * rows as they are.
     */
    final void disableEditors() {
        for (int i = 0; i < editorsContainer.getChildCount(); ++i) {
            View editor = findEditorView(i);
            int waypointIndex = (int) editor.getTag();
            if (waypointIndex >= 0) {
                editor.setEnabled(false);
            }
        }
    }

    private void enableEditors() {
        for (int i = 0; i < editorsContainer.getChildCount(); ++i) {
            View editor = findEditorView(i);
            int waypointIndex = (int) editor.getTag();
            if (waypointIndex >= 0) {
                editor.setEnabled(true);
            }
        }
    }

    /**
     * Returns the i-th row's search field, so enableEditors and disableEditors read its tag, which
     * matches the row tag.
     */
    private View findEditorView(int index) {
        View editor = editorsContainer.getChildAt(index);
        return editor.findViewById(R.id.search);
    }

    /**
     * Colors the line red with white text when fitInTw is false, and transparent with grey text
     * otherwise. The text is replaced by the arrival and departure times when the route has both
     * for this index; otherwise the current text is kept.
     */
    private void updateServiceTime(int index, boolean fitInTw, LinearLayout serviceTime, TextView duration) {
        Resources res = getResources();
        if (!fitInTw) {
            serviceTime.setBackgroundColor(res.getColor(R.color.light_red));
            duration.setTextColor(res.getColor(R.color.white));
        } else {
            serviceTime.setBackgroundColor(res.getColor(R.color.transparent));
            duration.setTextColor(res.getColor(R.color.grey));
        }
        String capacityInfo = duration.getText().toString();
        RouteInfo routeInfo = plannerModel.routeResult;
        if (routeInfo != null) {
            FixedArrayCollection waypoints = routeInfo.waypoints;
            if (waypoints != null && index < waypoints.items.length) {
                Waypoint waypoint = (Waypoint) waypoints.items[index];
                Date arrivalTime = waypoint.arrivalTime;
                Date departureTime = waypoint.departureTime;
                if (arrivalTime != null && departureTime != null) {
                    capacityInfo = getResources().getString(R.string.arrival) + ": " + Formatter.formatTimeOfDay(arrivalTime.getTime()) + ", " +
                            getResources().getString(R.string.departure) + ": " + Formatter.formatTimeOfDay(departureTime.getTime());
                }
            }
        }
        duration.setText(capacityInfo);
    }

    @Override
    public final void onWaypointNameError(String errorMessage) {
        new AlertDialogBuilder(activity).setMessage(errorMessage).show();
    }

    /**
     * Validity is read by container position, via rows included. A null list, a missing entry or a
     * true entry counts as a fit; for example, [true, false] with three rows turns only the second
     * row red.
     */
    @Override
    public final void onValidityChanged(ArrayList<Boolean> validity) {
        for (int i = 0; i < editorsContainer.getChildCount(); ++i) {
            // Each row's root must be a FrameLayout for this cast to succeed.
            FrameLayout editor = (FrameLayout) editorsContainer.getChildAt(i);
            LinearLayout serviceTime = editor.findViewById(R.id.service_time_container);
            TextView duration = editor.findViewById(R.id.stop);
            boolean fitInTw = validity == null || i >= validity.size() || validity.get(i);
            updateServiceTime(i, fitInTw, serviceTime, duration);
        }
    }

    @Override
    public final void onPause() {
        // The keyboard is hidden only when some view has focus, and this happens before
        // super.onPause.
        if (keyboardHelper.activity.getCurrentFocus() != null) {
            keyboardHelper.hideKeyboardFromWindow();
        }
        super.onPause();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        clearAdapters(editorsContainer);
    }

    /**
     * Treats the Done action, or an Enter key release, as a request to compute the route. A null
     * event counts as a key release, while an Enter key press returns false and is left unhandled.
     */
    static final class EditorActionHandler implements TextView.OnEditorActionListener {

        private final TripPlannerActivity activity;

        EditorActionHandler(TripPlannerActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = (event == null || event.getAction() == KeyEvent.ACTION_UP) && (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER));
            if (handled) {
                activity.onComputeRouteClicked(view);
            }
            return handled;
        }

    }

    /**
     * Drop target for one row. index is the row's tag, -1 for via rows, and the source row is
     * identified by the clip label that EditorDragCallbacks sets.
     */
    private final class WaypointDragListener implements View.OnDragListener {

        final int index;

        WaypointDragListener(int index) {
            this.index = index;
        }

        /**
         * Without a clip description, the row's own index is used, which makes the event look like
         * a drag over itself.
         */
        private int getDragIndex(DragEvent dragEvent) {
            return dragEvent.getClipDescription() != null ?
                    Integer.parseInt(dragEvent.getClipDescription().getLabel().toString()) : index;
        }

        /**
         * Any event involving a via row is ignored.
         */
        private boolean isValidPosition(int draggedIndex) {
            return draggedIndex != -1 && index != -1;
        }

        @Override
        public final boolean onDrag(View view, DragEvent event) {

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    // A target below the source gets the bottom shape, a target above gets the top
                    // shape, and the source itself gets the normal shape; for example, dragging
                    // row 1 over row 3 shows the bottom shape.
                    if (isValidPosition(getDragIndex(event))) {
                        if (index > getDragIndex(event)) {
                            view.setBackgroundResource(R.drawable.drag_target_bottom_shape);
                        } else if (index < getDragIndex(event)) {
                            view.setBackgroundResource(R.drawable.drag_target_top_shape);
                        } else {
                            view.setBackgroundResource(R.drawable.drag_normal_shape);
                        }
                    }
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    view.setBackgroundResource(R.drawable.drag_normal_shape);
                    break;

                case DragEvent.ACTION_DROP:
                    // A drop is acted on only between two different regular rows.
                    if (index != getDragIndex(event) && isValidPosition(getDragIndex(event))) {
                        int draggedIndex = getDragIndex(event);
                        TripPlannerActivity triplanerActivity = (TripPlannerActivity)getActivity();
                        if(triplanerActivity == null)
                            return false;

                        // If the move is allowed, the model moves the waypoint. Otherwise, while
                        // the activity is resumed, a dialog names the visible waypoint whose
                        // service time conflicts.
                        TripPlannerActivity.MoveCheck moveCheck = triplanerActivity.planMove(draggedIndex, index);
                        if (moveCheck.isAllowed()) {
                            plannerModel.moveWaypoint(draggedIndex, index);
                        } else if (((BaseActivity)getActivity()).getResumed()) {
                            String name = plannerModel.getVisibleWaypoints().get(moveCheck.conflictIndex).getDisplayName();
                            ServiceTimeConflictDialog.newInstance(ServiceTimeConflictDialog.Mode.DRAG_AND_DROP, name,
                                    draggedIndex, index, moveCheck.conflictIndex)
                                    .show(triplanerActivity.getSupportFragmentManager(), "dialog");
                        }
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    view.setBackgroundResource(R.drawable.drag_normal_shape);
                    // The local state is the dragging container hidden in the row's onLongPress; it is shown
                    // again here whether or not the drop succeeded.
                    final View draggedView = (View) event.getLocalState();
                    draggedView.setVisibility(View.VISIBLE);
                    // This re-enables the search fields that onLongPress disabled.
                    enableEditors();
                    break;
            }
            // Returning true for every event keeps this view receiving the rest of the drag's
            // events.
            return true;
        }
    }

}
