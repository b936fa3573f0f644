/*
 * Declares what a warning panel supports: attaching to a parent view, checking where it is shown,
 * visibility, active state and dismissal.
 */
package com.welrira.ui.controller;

import android.view.View;

public interface WarningPanelCallbacks {

    void attachTo(View parent);
    void dismiss();
    boolean isShownIn(View parent);
    void setActive(boolean active);

    public void setVisible(boolean b);
}
