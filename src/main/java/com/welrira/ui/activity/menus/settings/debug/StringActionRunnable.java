package com.welrira.ui.activity.menus.settings.debug;

/**
 * Shows a message from the SettingsDebugActivity$12 thread in its owning activity.
 */
final class StringActionRunnable implements Runnable {
    private final SettingsDebugActivity$12 owner;
    private final String message;

    @Override
    public final void run() {
        SettingsDebugActivity$12 owner = this.owner;
        String message = this.message;
        owner.activity.showInfo(message);
    }

    StringActionRunnable(SettingsDebugActivity$12 owner, String message) {
        this.owner = owner;
        this.message = message;
    }
}
