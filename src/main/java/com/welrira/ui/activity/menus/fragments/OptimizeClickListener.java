/*
 * Forwards a tap to the owner fragment's activity as onOptimizeClicked, passing null instead of
 * the tapped view.
 */
package com.welrira.ui.activity.menus.fragments;

import android.view.View;

final class OptimizeClickListener implements View.OnClickListener {
    private final TripPlannerFragment owner;

    OptimizeClickListener(TripPlannerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.activity.onOptimizeClicked(null);
    }
}
