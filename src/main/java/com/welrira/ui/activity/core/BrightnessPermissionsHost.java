/*
 * Host contract exposing a PermissionsController, a finish decision, and switching system
 * brightness mode to auto or manual.
 */
package com.welrira.ui.activity.core;

import com.welrira.ui.controller.PermissionsController;

public interface BrightnessPermissionsHost {
    PermissionsController getPermissionsController();

    boolean shouldFinishActivity();

    void ensureSystemBrightnessModeAuto();

    void ensureSystemBrightnessModeManual();
}
