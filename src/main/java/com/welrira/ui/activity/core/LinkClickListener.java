/*
 * Click handler that reports LINK_CLICKED to the fragment's eulaListener, which is looked up on
 * the fragment at each click.
 */
package com.welrira.ui.activity.core;

import android.view.View;

final class LinkClickListener implements View.OnClickListener {

    private final RegulatoryFragment fragment;

    LinkClickListener(RegulatoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.eulaListener.onAction(RegulatoryHelper.ShowEulaAction.LINK_CLICKED);
    }
}
