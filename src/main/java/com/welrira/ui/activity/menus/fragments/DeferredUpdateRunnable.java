/*
 * When run, rebinds the owner fragment's route pager adapter to its planner model, reading both
 * fields at that moment rather than at construction.
 */
package com.welrira.ui.activity.menus.fragments;

final class DeferredUpdateRunnable implements Runnable {
    private final TripPlannerFragment owner;

    DeferredUpdateRunnable(TripPlannerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.routePagerAdapter.bindPlanner(owner.plannerModel);
    }
}
