/*
 * Click handler bound to one RegulatoryHelper.Button; each click passes that button to the
 * fragment's buttonListener, which is read from the fragment at click time.
 */
package com.welrira.ui.activity.core;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

    private final RegulatoryFragment fragment;
    private final RegulatoryHelper.Button button;

    ButtonClickListener(RegulatoryFragment fragment, RegulatoryHelper.Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.buttonListener.onButton(this.button);
    }
}
