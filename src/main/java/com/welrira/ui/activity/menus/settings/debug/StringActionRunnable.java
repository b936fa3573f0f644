package com.welrira.ui.activity.menus.settings.debug;

/**
 * Shows a message from the FirebaseTokenFetcher thread in its owning activity.
 */
final class StringActionRunnable implements Runnable {
    private final FirebaseTokenFetcher owner;
    private final String message;

    @Override
    public final void run() {
        FirebaseTokenFetcher owner = this.owner;
        String message = this.message;
        owner.activity.showInfo(message);
    }

    StringActionRunnable(FirebaseTokenFetcher owner, String message) {
        this.owner = owner;
        this.message = message;
    }
}
