/*
 * Handles clicks on the drive card's link buttons by opening the card's subtitle as a URI in a
 * VIEW intent. The intent is started for result with code 123, so the fragment's onActivityResult
 * shows its follow-up dialog.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class PzuLinkClickListener implements View.OnClickListener {
    private final PzuDriveCardFragment fragment;

    PzuLinkClickListener(PzuDriveCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PzuDriveCardFragment fragment = this.fragment;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(fragment.driveCard.subtitle));
        fragment.startActivityForResult(intent, 123);
    }
}
