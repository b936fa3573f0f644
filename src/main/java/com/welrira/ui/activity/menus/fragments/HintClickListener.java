/*
 * Holds the hint type, index and hints view of one editor. On a tap it passes them to
 * TripPlannerFragment.focusLastEditor, which does the work.
 */
package com.welrira.ui.activity.menus.fragments;

import android.view.View;

import com.welrira.view.HintsTextView;

final class HintClickListener implements View.OnClickListener {

    private final int hintType;

    private final int hintIndex;

    private final HintsTextView hintsView;

    HintClickListener(int hintType, int hintIndex, HintsTextView hintsView) {
        this.hintType = hintType;
        this.hintIndex = hintIndex;
        this.hintsView = hintsView;
    }

    @Override
    public final void onClick(View v) {
        TripPlannerFragment.focusLastEditor(hintType, hintIndex, hintsView);
    }

}
