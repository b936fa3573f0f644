/*
 * Holds its fragment and reads the card only when the click happens, so it opens the link of the
 * card set at that moment.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the card's promotion details link (held in description) as a VIEW intent.
 */
final class PzuPromotionDetailsClickListener implements View.OnClickListener {
    private final PzuDriveCardFragment fragment;

    PzuPromotionDetailsClickListener(PzuDriveCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PzuDriveCardFragment fragment = this.fragment;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The fragment's driveCard must be set before any click, or this line throws.
        intent.setData(Uri.parse(fragment.driveCard.description));
        // Started through the fragment, so the fragment must be attached to an activity when the
        // click happens.
        fragment.startActivity(intent);
    }
}
