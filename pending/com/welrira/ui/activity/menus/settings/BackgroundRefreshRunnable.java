package com.welrira.ui.activity.menus.settings;

/**
 * Calls the activity's refreshBackground each time it runs.
 */
final class BackgroundRefreshRunnable implements Runnable {
    private final SettingsAccountActivity$5 owner;
    BackgroundRefreshRunnable(SettingsAccountActivity$5 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.refreshBackground();
    }
}
