/*
 * Hides a row's buttons container while a swipe-delete gesture is armed, and shows it again once
 * the gesture is disarmed.
 */
package com.welrira.ui.activity.menus.fragments;

import android.view.View;

import com.welrira.utils.SwipeDeleteListener;

final class EditorVisibilityCallbacks implements SwipeDeleteListener.DeleteCallback {

    final TripPlannerFragment owner;
    final View buttonsContainer;

    EditorVisibilityCallbacks(TripPlannerFragment owner, View buttonsContainer) {
        this.owner = owner;
        this.buttonsContainer = buttonsContainer;
    }

    @Override
    public void onArmed() {
        buttonsContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDisarmed() {
        buttonsContainer.setVisibility(View.VISIBLE);
    }

}
