/*
 * Wraps a call to the owning SettingsAccountActivity's refreshBackground so that call can be
 * handed anywhere a Runnable is accepted.
 */
package com.welrira.ui.activity.menus.settings;

final class BackgroundRefreshRunnable implements Runnable {
    private final SettingsAccountActivity owner;
    BackgroundRefreshRunnable(SettingsAccountActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.refreshBackground();
    }
}
