/*
 * Tracks one waypoint field's suggestion drop-down with the opened flag. onDropDownShown sets the
 * flag, and onDropDownDismissed clears it and does its work once per opening. On dismissal it
 * resolves the field to its PlannerWaypoint through the controller, and gives a waypoint without a
 * GPS point back the one saved in controller.savedLocations. It then shows the default hint when
 * the field is still empty, and always has the controller refresh the field's visibility.
 */
package com.welrira.ui.controller;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.view.HintsTextView;

/**
 * When an opened drop-down closes without a choice, this restores the saved location and refreshes
 * the field's hint and visibility.
 */
public final class DropDownWatcher implements HintsTextView.DropDownNotifier {
    final WaypointFieldsController controller;
    final HintsTextView field;
    /**
     * Passed to showDefaultHint to say which field's default hint to show.
     */
    final int index;
    boolean opened;

    public DropDownWatcher(WaypointFieldsController controller, HintsTextView field, int id) {
        this.controller = controller;
        this.field = field;
        this.index = id;
        this.opened = false;
    }

    @Override
    public final void onDropDownShown() {
        this.opened = true;
    }

    @Override
    public final void onDropDownDismissed() {
        // This only acts after onDropDownShown, so a hide that was never preceded by a show is
        // ignored.
        if(this.opened) {
            this.opened = false;
            PlannerWaypoint project = this.controller.resolver.resolveWaypoint(this.field);
            if(project != null && !project.hasGpsPoint()) {
                // The waypoint itself is the lookup key; with no saved entry the waypoint stays
                // without a point.
                FavoriteLocation newPoint = this.controller.savedLocations.get(project);
                if(newPoint != null) {
                    project.setGpsPoint(newPoint);
                }
            }

            // The default hint is shown only when the waypoint is still without a point after the
            // restore and its query is empty.
            if(project != null && !project.hasGpsPoint() && "".equals(project.query)) {
                //no query on the field: show the default hint
                this.controller.showDefaultHint(this.field, this.index);
            }

            // Runs on every handled closing, even when the field resolves to no waypoint.
            this.controller.updateFieldVisibility(this.field, null);
        }

    }
}
