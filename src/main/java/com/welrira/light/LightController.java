/*
 * Contract for a screen light controller: switch the system brightness mode, attach an activity
 * and a dim overlay, and release resources.
 */
package com.welrira.light;

import android.app.Activity;

public interface LightController extends DaytimeListener {
    void enableAutoBrightness();
    void enableManualBrightness();
	void release();
    void attach(Activity activity);
    void setDimLockLayout(DimLockFrameLayout dimLockLayout);
}
