/*
 * Negative-button handler whose target depends on the fragment's mode at click time: MESSAGE sends
 * Button.NEGATIVE to buttonListener, QUESTION sends NEGATIVE_CLICKED to eulaListener, and any
 * other mode value is ignored.
 */
package com.welrira.ui.activity.core;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

    private final RegulatoryFragment fragment;

    NegativeClickListener(RegulatoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.fragment.mode) {
        case MESSAGE:
            this.fragment.buttonListener.onButton(RegulatoryHelper.Button.NEGATIVE);
            break;
        case QUESTION:
            this.fragment.eulaListener.onAction(RegulatoryHelper.ShowEulaAction.NEGATIVE_CLICKED);
            break;
        }
    }
}
