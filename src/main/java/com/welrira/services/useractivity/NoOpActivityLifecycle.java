/*
 * An empty ActivityListener whose callbacks subclasses may override, except the final
 * onDrivingMightStart.
 */
package com.welrira.services.useractivity;

public class NoOpActivityLifecycle implements ActivityListener {
    @Override
    public final void onDrivingMightStart() {

    }

    @Override
    public void onDrivingFinished() {
    }

    @Override
    public void onOtherActivity() {
    }
}
