package com.welrira.ui.activity.menus.stats;

import android.view.View;

import com.welrira.Orange.R;

/**
 * Opens the HTML help activity. It passes the fragment's helpPage, which can be null.
 */
final class PzuHelpClickListener implements View.OnClickListener {
    private final PzuDriveCardFragment fragment;

    PzuHelpClickListener(PzuDriveCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PzuDriveCardFragment fragment = this.fragment;
        // helpPage is read at click time, not when the listener is built.
        PzuHtmlHelpActivity.start(fragment.getActivity(), fragment.helpPage, fragment.getString(R.string.pzu_activate));
    }
}
