/*
 * Keeps the state shared by the trip planner's waypoint text fields and their listeners: the field
 * list, each view's waypoint and view group, pending entries, stored queries and saved locations.
 * FocusChangeListener, WaypointClickListener, WaypointTextWatcher, NoPendingEntriesCheck and
 * ShowKeyboardTask reach straight into its fields and call its hint, clearing, state and
 * visibility helpers. getWaypointState turns a field's stored query and waypoint into a
 * WaypointState. updateFieldVisibility uses that state to switch the field between its input view
 * and its secondary view. reset drops everything and cancels work queued on the handler.
 */
package com.welrira.ui.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.model.planner.PlannerModel;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.core.CompactMapService;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.menus.fragments.TripPlannerFragment;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.ui.utils.hints.BaseHintsAdapter;
import com.welrira.utils.QueryHintProvider;
import com.welrira.view.HintsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WaypointFieldsController {
    private final QueryHintProvider queryHints;
    final Activity activity;
    /**
     * focusNextEmptyField treats activeIndex, which holds a field's waypoint index, as a position
     * in this list, so the order here must follow the waypoint indexes.
     */
    public final List<HintsTextView> fields = new ArrayList<HintsTextView>();
    /**
     * Fields still waiting for their first edit. WaypointTextWatcher removes a field on any text
     * change, and NoPendingEntriesCheck reports the family initialized once this set is empty.
     */
    public final Set<HintsTextView> pendingFields = new HashSet<HintsTextView>();
    /**
     * Maps each field view to its planner waypoint. The resolver reads this map and returns null
     * for views that are not in it.
     */
    public final Map<View, PlannerWaypoint> waypointByView = new HashMap<View, PlannerWaypoint>();
    /**
     * View groups per field. A field that is missing here has no state, so getWaypointState
     * returns null and updateFieldVisibility does nothing for it.
     */
    public final Map<View, WaypointFieldsController.WaypointFieldViews> viewStates = new HashMap<View, WaypointFieldsController.WaypointFieldViews>();
    public final PlannerModel plannerModel;
    /**
     * Saved locations per waypoint. clearWaypoint stores null here, and WaypointClickListener
     * restores a waypoint's GPS point from this map.
     */
    public final Map<PlannerWaypoint, FavoriteLocation> savedLocations = new HashMap<PlannerWaypoint, FavoriteLocation>();
    /**
     * The field ShowKeyboardTask will focus next. That task clears it after use, and so does
     * reset.
     */
    public HintsTextView pendingFocusField;
    public final boolean removable;
    public Handler handler;
    /**
     * Null while no field has focus. lastActiveField keeps the last focused field after focus
     * leaves, and activeIndex holds that field's index until focusNextEmptyField moves it forward.
     */
    HintsTextView activeField;
    HintsTextView lastActiveField;
    int activeIndex;
    final WaypointCallback callback;
    public final PlannerHintsStore hintsStore;
    final SoftKeyboardHelper keyboardHelper;
    /**
     * Gives null both for a null view and for a view with no entry in waypointByView.
     */
    final PlannerHintsStore.WaypointResolver resolver = new PlannerHintsStore.WaypointResolver() {
        @Override
        public final PlannerWaypoint resolveWaypoint(View value) {
            return value != null ? WaypointFieldsController.this.waypointByView.get(value) : null;
        }
    };
    /**
     * Query text comes from the hints store. Hint text comes from the waypoint's display name, or
     * null when the view has no waypoint.
     */
    public final HintsTextView.TextProvider textProvider = new HintsTextView.TextProvider() {
        @Override
        public final String getQueryText(View value) {
            PlannerHintsStore store = WaypointFieldsController.this.hintsStore;
            return store.getHint(value);
        }

        @Override
        public final String getHintText(View value) {
            PlannerWaypoint waypoint = WaypointFieldsController.this.resolver.resolveWaypoint(value);
            return waypoint != null ? waypoint.getDisplayName() : null;
        }
    };

    /**
     * The hints store is built around this controller's resolver; WaypointTextWatcher writes its
     * entries keyed by waypoint, not by view.
     */
    public WaypointFieldsController(Activity activity, PlannerModel plannerModel, CompactMapService mapService, boolean removable, WaypointFieldsController.WaypointCallback callback) {
        this.activity = activity;
        this.plannerModel = plannerModel;
        this.removable = removable;
        this.callback = callback;
        PlannerHintsStore store = new PlannerHintsStore(this.resolver);
        this.hintsStore = store;
        SoftKeyboardHelper helper = new SoftKeyboardHelper(activity);
        this.keyboardHelper = helper;
        QueryHintProvider provider = new QueryHintProvider(activity, mapService);
        this.queryHints = provider;
        this.handler = new Handler();
    }

    /**
     * Resets all fields to the initial state.
     */
    public final void reset() {
        // A null token removes every callback and message queued on this handler. The runnable
        // posted by focusNextEmptyField goes through a separate Handler and is not removed here.
        this.handler.removeCallbacksAndMessages(null);
        this.activeField = null;
        this.pendingFocusField = null;
        this.viewStates.clear();
        this.waypointByView.clear();
        this.pendingFields.clear();
        // Each field's drop-down notifier is detached before the list is emptied, so the old
        // fields hold no notifier.
        Iterator<HintsTextView> fieldsIterator = this.fields.iterator();

        while(fieldsIterator.hasNext()) {
            HintsTextView field = fieldsIterator.next();
            field.setDropDownNotifier(null);
        }

        this.fields.clear();
    }

    final void showDefaultHint(HintsTextView target, int id) {
        // Index 0 gets the current GPS position text. Every other index gets a hint built from the
        // query hint provider's current query.
        if(id == 0) {
            target.setHint(this.activity.getString(R.string.current_gps_position));
        } else {
            QueryHintProvider provider = this.queryHints;
            target.setHint(provider.buildHintText(provider.query));
        }

    }

    /**
     * If the field has no hint, show the default one.
     */
    final void fillEmptyHint(HintsTextView target, int id) {
        CharSequence hint = target.getHint();
        // A null hint and an empty hint both count as missing.
        if(hint == null || "".equals(hint)) {
            this.showDefaultHint(target, id);
        }
    }

    /**
     * Focuses and empties the field, leaves query mode, blanks the waypoint name, records null as
     * its saved location, then shows the keyboard. id must be a valid position in the planner's
     * visible waypoints, or get throws.
     */
    final void clearWaypoint(HintsTextView target, int id) {
        target.requestFocus();
        target.setHint("");
        target.setText("");

        target.setQueryMode(false);

        //clear the name of the attached waypoint
        plannerModel.setWaypointName(id, "");

        //forget the saved location of this waypoint
        savedLocations.put(plannerModel.getVisibleWaypoints().get(id), null);

        TripPlannerFragment.showKeyboard(target, activity);
    }

    /**
     * Resolves internal state of a view into a more general state that's easier to handle upstream.
     */
    final WaypointState getWaypointState(View view) {
        // Checks run in order. Index 0 with no display name is the current position; otherwise a
        // GPS point means validated; anything else is non-validated. Each result has a queried
        // variant when the hints store holds a query for the view. Example: index 2 with a GPS
        // point and a stored query gives VALIDATED_QUERIED.
        WaypointFieldsController.WaypointFieldViews state = this.viewStates.get(view);
        if(state == null) {
            //no recorded state
            return null;
        }

        String hint = this.hintsStore.getHint(view);

        if(state.index == 0 && this.resolver.resolveWaypoint(view).getDisplayName() == null) {
            return hint != null ? WaypointState.ACTUAL_POSITION_QUERIED : WaypointState.ACTUAL_POSITION;
        }

        // A view with recorded views must also be in waypointByView, or the null waypoint throws
        // here.
        if(this.resolver.resolveWaypoint(view).hasGpsPoint()) {
            return hint != null ? WaypointState.VALIDATED_QUERIED : WaypointState.VALIDATED;
        }

        return hint != null ? WaypointState.NON_VALIDATED_QUERIED : WaypointState.NON_VALIDATED;
    }

    /**
     * Every field leaves query mode and redraws its text whether or not delayed is set. The search
     * for the next empty field happens only when delayed is true.
     */
    public final void focusNextEmptyField(boolean delayed) {
        Iterator<HintsTextView> iterator = this.fields.iterator();

        //reset query mode and text of all the fields
        while(iterator.hasNext()) {
            HintsTextView nextField = iterator.next();
            nextField.setQueryMode(false);
            nextField.refreshText();
        }

        // The search runs as a later message through a fresh Handler, after the current event has
        // finished.
        if(delayed) {
            (new Handler()).post(new Runnable() {
                @Override
                public final void run() {
                    //find next empty field and focus it if there is one...
                    int i = ++WaypointFieldsController.this.activeIndex;

                    while(true) {
                        // Past the last field, focus goes to the focus target of the last active
                        // field's views and the keyboard is hidden. If that field has no views,
                        // nothing happens.
                        if(i >= WaypointFieldsController.this.fields.size()) {
                            //this was the last field
                            HintsTextView field = WaypointFieldsController.this.lastActiveField;
                            WaypointFieldsController.WaypointFieldViews state = WaypointFieldsController.this.viewStates.get(field);
                            if(state != null) {
                                state.focusTarget.requestFocus();
                                WaypointFieldsController.this.keyboardHelper.hideKeyboardFromWindow();
                            }
                            break;
                        }

                        HintsTextView nextField = WaypointFieldsController.this.fields.get(i);

                        PlannerWaypoint waypoint = WaypointFieldsController.this.resolver.resolveWaypoint(nextField);
                        // A field counts as empty when its waypoint has neither a GPS point nor a
                        // display name. Every field checked must have a waypoint, or this line
                        // throws.
                        if(!waypoint.hasGpsPoint() && waypoint.getDisplayName() == null) {
                            Object[] args = new Object[]{i, waypoint.getDisplayName()};
                            nextField.requestFocus();
                            break;
                        }
                        i++;
                    }

                }
            });
        }
    }

    /**
     * Show or hide the field input or tap-to-search buttons
     * @param field ui field in question
     * @param state target state of the field
     */
    public final void updateFieldVisibility(HintsTextView field, WaypointState state) {
        // Fields without recorded views are left as they are.
        WaypointFieldViews views = this.viewStates.get(field);
        if(views == null) {
            return;
        }

        // Without a state, the field's own dropDownAllowed flag picks the mode. With a state,
        // selection mode means the waypoint has a non-empty display name.
        boolean selectionMode = field.dropDownAllowed;

        // with a known state, the waypoint's name decides which view is shown
        if(state != null) {
            state.resolve(views.index);
            boolean noName;
            if(field == null) {
                noName = true;
            } else {
                String name = this.resolver.resolveWaypoint(field).getDisplayName();
                noName = name == null || name.equals("");
            }
            selectionMode = !noName;
        }

        if(views == null) {
            return;
        }

        // Selection mode hides the content view and shows the secondary view, and input mode does
        // the reverse. A locked group always hides the content view and never touches the
        // secondary view, which may also be null.
        if(!views.locked) {
            views.contentView.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        } else {
            views.contentView.setVisibility(View.GONE);
        }

        if(views.secondaryView != null && !views.locked) {
            views.secondaryView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Views for one waypoint field: its index, whether it is locked, the root, the input content
     * view, an optional secondary view, and the view that takes focus after the last field.
     */
    public static final class WaypointFieldViews {
        final int index;
        final boolean locked;
        final View rootView;
        final View contentView;
        final View secondaryView;
        final View focusTarget;

        public WaypointFieldViews(int index, boolean locked, View rootView, View contentView, View secondaryView, View focusTarget) {
            this.index = index;
            this.locked = locked;
            this.rootView = rootView;
            this.contentView = contentView;
            this.secondaryView = secondaryView;
            this.focusTarget = focusTarget;
        }
    }

    /**
     * WaypointTextWatcher calls this with the typed text, the field's drop-down flag and its hints
     * adapter when the text is not empty and the field has an adapter.
     */
    public interface WaypointCallback {
        void onQuery(String query, boolean dropDownAllowed, BaseHintsAdapter adapter);
    }
}
