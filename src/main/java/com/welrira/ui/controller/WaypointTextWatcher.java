/*
 * Tracks edits in one waypoint field. After each change it stores the text as the field's query
 * and forwards non-empty text both to the controller's query callback and into the waypoint's
 * name. It then handles a field that was emptied and refreshes the field's color, pending status
 * and visible views. Only afterTextChanged does work; the other two callbacks are empty.
 */
package com.welrira.ui.controller;

import android.text.Editable;
import android.text.TextWatcher;

import com.welrira.Orange.R;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.ui.utils.hints.BaseHintsAdapter;
import com.welrira.view.HintsTextView;

public final class WaypointTextWatcher implements TextWatcher {
    final WaypointFieldsController controller;
    final HintsTextView field;
    final PlannerWaypoint waypoint;
    final int index;
    /**
     * Length of the text after the previous change, starting at 0. It is updated only while both a
     * callback and an adapter are present, and it is used to spot the last character being
     * deleted.
     */
    int previousLength;

    public WaypointTextWatcher(WaypointFieldsController controller, HintsTextView field, PlannerWaypoint waypoint, int id) {
        this.controller = controller;
        this.field = field;
        this.waypoint = waypoint;
        this.index = id;
        this.previousLength = 0;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        //save the new query
        controller.hintsStore.setHint(field, s.toString());

        final String name;
        // The watcher's waypoint may be null, in which case the name is taken as empty.
        if(this.waypoint != null) {
            name = this.waypoint.getDisplayName();
        } else {
            name = "";
        }

        // Query forwarding and the empty-text handling need both a callback and a hints adapter on
        // the field. Without them, only the common steps below run.
        if(controller.callback != null) {
            BaseHintsAdapter adapter = (BaseHintsAdapter) field.getAdapter();

            if (adapter != null) {

                if (s.length() > 0) {

                    // Each non-empty change asks for hints and also overwrites the waypoint's name
                    // with the typed text.
                    controller.callback.onQuery(s.toString(), field.dropDownAllowed, adapter);

                    controller.plannerModel.setWaypointName(index, s.toString());
                } else {
                    // decide how string == 0 should be handled
                    if (controller.getWaypointState(field) != WaypointState.VALIDATED) {
                        // if the waypoint has a query...
                        if (waypoint != null && waypoint.query != null) {
                            // ... which is not empty and the waypoint name is longer than two characters...
                            if (!waypoint.query.equals("") && name.length() > 2) {
                                // ...restore name string from waypoint
                                field.setHint(name);
                            } else {
                                // null the name of the waypoint
                                controller.plannerModel.setWaypointName(index, (String) null);
                            }
                        }
                    }
                }

                // Deleting the last character, so the length goes from 1 to 0, brings back the
                // default hint unless the waypoint has a GPS point. Example: "a" then backspace
                // gives previousLength 1 and length 0, so the hint returns. Clearing a longer text
                // in one step leaves previousLength above 1 and does not.
                if (s.toString().length() == 0 && previousLength == 1 && (waypoint == null || !waypoint.hasGpsPoint())) {

                    controller.showDefaultHint(field, index);
                }
                previousLength = s.toString().length();
            }
        }

        //a waypoint with a gps point keeps no stored hint
        PlannerWaypoint current = controller.resolver.resolveWaypoint(field);
        // The entry is keyed by the waypoint the controller's resolver finds for the field and
        // overwrites the query saved at the top of this method.
        if(current != null && current.hasGpsPoint()) {
            PlannerHintsStore store = controller.hintsStore;
            HintsTextView target = field;
            store.hints.put(store.resolver.resolveWaypoint(target), null);
        }

        // Each change resets the text color to the normal font color.
        field.setTextColor(controller.activity.getResources().getColor(R.color.font_color));

        HintsTextView changedField = field;
        // The first edit takes the field out of the pending set, which can make
        // NoPendingEntriesCheck report the family initialized.
        controller.pendingFields.remove(changedField);


        // State is read only after the query store has changed above, so the visibility update
        // reflects the query just saved or cleared.
        WaypointState restoredWaypointState = controller.getWaypointState(field);

        controller.updateFieldVisibility(field, restoredWaypointState);
    }
}
