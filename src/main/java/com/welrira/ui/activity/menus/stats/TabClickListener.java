/*
 * Jumps the stats pager straight to one tab's page with no scroll animation; buildTabs gives each
 * tab one of these holding its position.
 */
package com.welrira.ui.activity.menus.stats;

import android.view.View;

final class TabClickListener implements View.OnClickListener {

    private final UBIStatsActivity activity;
    private final int tabIndex;

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(tabIndex, false);
    }

    TabClickListener(UBIStatsActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }
}
