/*
 * Positive-button handler that reports POSITIVE_CLICKED to the fragment's eulaListener whatever
 * the fragment's mode, reading the listener at click time.
 */
package com.welrira.ui.activity.core;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {

    private final RegulatoryFragment fragment;

    PositiveClickListener(RegulatoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.eulaListener.onAction(RegulatoryHelper.ShowEulaAction.POSITIVE_CLICKED);
    }
}
