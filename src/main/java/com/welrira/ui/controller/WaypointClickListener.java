/*
 * Handles a click on a waypoint field. In removable mode the click deletes the waypoint at this
 * index from the planner model. Otherwise it clears or resets the field according to its resolved
 * state, then refreshes the hint and the visible views.
 */
package com.welrira.ui.controller;

import android.view.View;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.view.HintsTextView;

public final class WaypointClickListener implements View.OnClickListener {
    final WaypointFieldsController controller;
    final boolean removable;
    final HintsTextView field;
    final int index;

    public WaypointClickListener(WaypointFieldsController controller, boolean removable, HintsTextView field, int id) {
        this.controller = controller;
        this.removable = removable;
        this.field = field;
        this.index = id;
    }

    @Override
    public final void onClick(View view) {
        if(!this.removable) {
            // getWaypointState returns null for a field with no recorded views, and such a field
            // is left as it is.
            WaypointState state = this.controller.getWaypointState(this.field);
            if(state == null) {
                return;
            }
            switch(state) {
                // Validated fields, with or without a query, are emptied through clearWaypoint,
                // which also focuses the field and shows the keyboard.
                case VALIDATED:
                case VALIDATED_QUERIED:
                    this.controller.clearWaypoint(this.field, this.index);
                    break;
                // The plain current-position state keeps its content, but it still gets the hint
                // and visibility pass below.
                case ACTUAL_POSITION:
                    break;
                // A non-validated field is cleared and then given the default hint; for index 0,
                // that is the current-position text.
                case NON_VALIDATED:
                    this.controller.clearWaypoint(this.field, this.index);
                    this.controller.showDefaultHint(this.field, this.index);
                    break;
                default:
                    // Other states, such as ACTUAL_POSITION_QUERIED and NON_VALIDATED_QUERIED,
                    // drop the stored query, blank the waypoint name, leave query mode and hide
                    // the cursor.
                    PlannerHintsStore store = this.controller.hintsStore;
                    HintsTextView target = this.field;
                    store.setHint(target, null);
                    this.controller.plannerModel.setWaypointName(this.index, "");
                    this.field.setQueryMode(false);
                    PlannerWaypoint waypoint = this.controller.resolver.resolveWaypoint(this.field);
                    if(waypoint != null) {
                        // The GPS point is set back from the saved location. HashMap.get gives
                        // null for a waypoint that was never saved, and that null is passed on.
                        FavoriteLocation tempPoint = this.controller.savedLocations.get(waypoint);
                        waypoint.setGpsPoint(tempPoint);
                    }

                    this.field.refreshText();
                    this.field.setCursorVisible(false);
            }

            this.controller.fillEmptyHint(this.field, this.index);
            // Visibility uses the state as resolved for this index, not the raw state read above.
            this.controller.updateFieldVisibility(this.field, state.resolve(this.index));
        } else {
            this.controller.plannerModel.removeWaypoint(this.index, true, true);
        }

    }
}
