/*
 * Opens the app's rating page in the market when the rate text in the what's-new dialog is tapped,
 * using that dialog's context.
 */
package com.welrira.ui.activity.menus.dialogs;

import android.view.View;

import com.welrira.utils.MarketUtils;

final class RateClickListener implements View.OnClickListener {
    private final WhatsNewDialog dialog;

    RateClickListener(final WhatsNewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        MarketUtils.openRatingPage(dialog.getContext());
    }
}
