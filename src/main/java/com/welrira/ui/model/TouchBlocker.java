/*
 * A shared OnTouchListener that returns true for every event, so the view it is attached to
 * consumes all touches.
 */
package com.welrira.ui.model;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {
    static final View.OnTouchListener INSTANCE = new TouchBlocker();

    private TouchBlocker() {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
