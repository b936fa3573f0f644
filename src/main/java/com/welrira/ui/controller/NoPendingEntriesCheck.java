/*
 * Tells a hints text view whether its family of waypoint fields is initialized. That holds exactly
 * when the controller has no fields left in its pending set.
 */
package com.welrira.ui.controller;

import com.welrira.view.HintsTextView;

public final class NoPendingEntriesCheck implements HintsTextView.FamilyInformer {
    final WaypointFieldsController controller;

    public NoPendingEntriesCheck(WaypointFieldsController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean isFamilyInitialized() {
        return controller.pendingFields.isEmpty();
    }
}
