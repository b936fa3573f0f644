/*
 * Click handler that tells the fragment's eulaListener the view was dismissed, reading the
 * listener from the fragment on each click.
 */
package com.welrira.ui.activity.core;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private final RegulatoryFragment fragment;

    DismissClickListener(RegulatoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.eulaListener.onDismiss();
    }
}
