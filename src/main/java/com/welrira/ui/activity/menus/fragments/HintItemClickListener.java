/*
 * Handles a pick from the hint drop-down of one waypoint editor. It stops the adapter's pending
 * search, stores the picked hint's location as the waypoint at hintIndex in the owner's planner
 * model, and records that location as recent. It then moves focus to the next empty field.
 */
package com.welrira.ui.activity.menus.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.carrotsearch.naviexpert.cityhints.HintPoint;
import com.carrotsearch.naviexpert.cityhints.IHint;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.utils.hints.BaseHintsAdapter;
import com.welrira.view.HintsTextView;

final class HintItemClickListener implements AdapterView.OnItemClickListener {

    private final TripPlannerFragment owner;

    private final HintsTextView hintsView;

    private final int hintIndex;

    HintItemClickListener(TripPlannerFragment owner, HintsTextView hintsView, int hintIndex) {
        this.owner = owner;
        this.hintsView = hintsView;
        this.hintIndex = hintIndex;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        final TripPlannerFragment owner = this.owner;
        final HintsTextView hintsView = this.hintsView;
        final int hintIndex = this.hintIndex;
        // The hints view must use a BaseHintsAdapter, or this cast fails.
        final BaseHintsAdapter adapter = (BaseHintsAdapter) hintsView.getAdapter();
        final IHint selectedHint = adapter.getHint(position);
        adapter.cancelPendingSearch();
        // A missing hint or hint point leaves the waypoint and the recent list unchanged, yet
        // focus still moves on below.
        if (selectedHint != null) {
            final HintPoint hintPointData = selectedHint.getHintPoint();
            if (hintPointData != null) {
                final FavoriteLocation location = hintPointData.getLocation();
                owner.plannerModel.setWaypointLocation(hintIndex, location);
                owner.contextService.addRecent(location);
            }
        }
        owner.editorController.focusNextEmptyField(true);
    }
}
