package com.welrira.ui.activity.menus.stats;

import android.view.View;

import com.welrira.Orange.R;

/**
 * Opens the compact PZU help screen with the fragment's help page and colour mappings, read at
 * click time.
 */
final class PzuHelpClickListener implements View.OnClickListener {
    private final UbiTripsFragment fragment;

    @Override
    public final void onClick(final View v) {
        PzuHelpActivity.startCompact(
                this.fragment.getActivity(),
                this.fragment.helpPage,
                this.fragment.colorMappings,
                this.fragment.getString(R.string.pzu_legend)
        );
    }

    PzuHelpClickListener(UbiTripsFragment fragment) {
        this.fragment = fragment;
    }
}
