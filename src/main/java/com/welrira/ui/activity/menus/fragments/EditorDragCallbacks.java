/*
 * Handles long-press and swipe-release gestures on one planner row for TripPlannerFragment. A long
 * press on a regular row starts a drag of that row. A swipe release deletes a regular row, or
 * restores via waypoints when the row is a via row. The row index and the fixed flag are set once,
 * at construction.
 */
package com.welrira.ui.activity.menus.fragments;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.utils.SwipeDeleteListener;

final class EditorDragCallbacks implements SwipeDeleteListener.PressCallback {

    final TripPlannerFragment owner;
    /**
     * True for via-waypoint rows; such rows are never dragged or deleted here, and a swipe on them
     * restores via waypoints instead.
     */
    final boolean fixed;
    final View draggingContainer;
    /**
     * The row's position within its own list; it is sent as the drag label and used as the model
     * index for removal.
     */
    final int index;

    EditorDragCallbacks(TripPlannerFragment owner, boolean fixed, View draggingContainer, int index) {
        this.owner = owner;
        this.fixed = fixed;
        this.draggingContainer = draggingContainer;
        this.index = index;
    }

    @Override
    public void onLongPress() {
        if (!fixed) {
            // The index string becomes the clip label, and WaypointDragListener parses that label
            // back into the source row index.
            String tag = Integer.toString(index);
            ClipData.Item item = new ClipData.Item(tag);
            String[] clipDescription = {this.draggingContainer.toString()};
            ClipData dragData = new ClipData(tag, clipDescription, item);
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(this.draggingContainer);
            // The container is passed as local state so that the drag-ended handler can make it
            // visible again.
            this.draggingContainer.startDrag(dragData, shadowBuilder, this.draggingContainer, 0);
            this.draggingContainer.setVisibility(View.INVISIBLE);
            // The search fields stay disabled until WaypointDragListener re-enables them when the
            // drag ends.
            owner.disableEditors();
        }
    }

    @Override
    public void onSwipeRelease() {
        if (!fixed) {
            PlannerWaypoint removedWaypoint;
            // Deletion needs more than two rows in the container, via rows included; with two or
            // fewer, removedWaypoint stays null and the error toast is shown.
            if (owner.editorsContainer.getChildCount() > 2) {
                removedWaypoint = owner.plannerModel.takeWaypoint(index, fixed);
            } else {
                removedWaypoint = null;
            }
            if (removedWaypoint == null) {
                Toast.makeText(owner.contextService, R.string.planner_waypoint_remove_error, Toast.LENGTH_LONG).show();
            } else {
                String destinationDisplayName = removedWaypoint.getDisplayName();
                SwipeDeleteListener.showDeleteToast(owner.activity, destinationDisplayName);
            }
        } else {
            owner.plannerModel.restoreViaWaypoints(true, index);
        }
    }
}
