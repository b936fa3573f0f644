/*
 * Opens the points list screen in its RECEIVED mode from the settings account view, passing -1 as
 * the third argument to createIntent.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;

final class ReceivedPointsClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    ReceivedPointsClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(PointsListFragmentActivity.createIntent(activity, PointsListFragment.ListType.RECEIVED, -1));
    }
}
