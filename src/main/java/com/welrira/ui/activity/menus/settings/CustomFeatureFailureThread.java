/*
 * Defines a thread whose run does nothing but throw a RuntimeException, so starting it ends that
 * thread with an uncaught exception.
 */
package com.welrira.ui.activity.menus.settings;

final class CustomFeatureFailureThread extends Thread {
    final SettingsAccountActivity activity;

    CustomFeatureFailureThread(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        throw new RuntimeException("Don't worry, exception thrown as customized feature");
    }
}
