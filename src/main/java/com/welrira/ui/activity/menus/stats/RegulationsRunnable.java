/*
 * Runs when the screen title's right icon is pressed and opens the regulations screen with the
 * loaded stats texts; before any stats data exists it does nothing.
 */
package com.welrira.ui.activity.menus.stats;

final class RegulationsRunnable implements Runnable {

    private final UBIStatsActivity activity;

    @Override
    public void run() {
        if (this.activity.statsData != null) {
            PromoRegulationsActivity.start(this.activity, this.activity.statsData.htmlInfo, this.activity.statsData.rankingsInfo);
        }
    }

    RegulationsRunnable(UBIStatsActivity activity) {
        this.activity = activity;
    }
}
