package com.welrira.ui.activity.menus.stats;

import android.view.View;

import com.welrira.Orange.R;

/**
 * Opens the compact PZU help screen with the fragment's help page and colour mappings, read at
 * click time.
 * Built for a drive card, it opens the HTML help activity instead. It passes the fragment's
 * helpPage, which can be null.
 */
final class PzuHelpClickListener implements View.OnClickListener {
    private final UbiTripsFragment fragment;

    private final PzuDriveCardFragment driveCardFragment;

    @Override
    public final void onClick(final View v) {
        if (this.driveCardFragment != null) {
            PzuDriveCardFragment fragment = this.driveCardFragment;
            // helpPage is read at click time, not when the listener is built.
            PzuHtmlHelpActivity.start(fragment.getActivity(), fragment.helpPage, fragment.getString(R.string.pzu_activate));
            return;
        }
        PzuHelpActivity.startCompact(
                this.fragment.getActivity(),
                this.fragment.helpPage,
                this.fragment.colorMappings,
                this.fragment.getString(R.string.pzu_legend)
        );
    }

    PzuHelpClickListener(UbiTripsFragment fragment) {
        this.fragment = fragment;
        this.driveCardFragment = null;
    }

    PzuHelpClickListener(PzuDriveCardFragment fragment) {
        this.fragment = null;
        this.driveCardFragment = fragment;
    }
}
