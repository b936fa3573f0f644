/*
 * Drives a visibility model so that panels appear when touched and hide again after a delay. Views
 * passed to attachTo get a touch listener that makes the model visible, while the handler posts a
 * hide runnable that makes it invisible. dismiss cancels any pending hides.
 */
package com.welrira.ui.controller;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.welrira.ui.model.VisibilityModel;

import java.util.HashSet;
import java.util.Set;

public final class TouchAutoHider implements WarningPanelCallbacks {
    final VisibilityModel visibility;
    private final Handler handler = new Handler();
    public final Set<View> autoHideViews = new HashSet<View>();
    /**
     * One hide runnable is reused for every delayed post, so removeCallbacks in dismiss drops all
     * pending hides at once.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            TouchAutoHider.this.visibility.setVisible(false);
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            TouchAutoHider.this.visibility.setVisible(true);
            // Returning false leaves the touch event unconsumed, so the view still handles it
            // normally.
            return false;
        }
    };

    public TouchAutoHider(VisibilityModel visibility) {
        this.visibility = visibility;
    }

    @Override
    public final void attachTo(View autoHideView) {
        this.autoHideViews.add(autoHideView);
        autoHideView.setOnTouchListener(this.touchListener);
    }

    @Override
    public final void dismiss() {
        this.handler.removeCallbacks(this.hideRunnable);
    }

    public final void hideNow() {
        this.visibility.setVisible(false);
    }

    @Override
    public final void setActive(boolean active) {
        if (active) {
            // Activation schedules a hide after 5 seconds, since postDelayed takes milliseconds.
            // Deactivation only makes the model visible.
            this.handler.postDelayed(this.hideRunnable, 5000L);
        } else {
            this.visibility.setVisible(true);
        }

    }

    @Override
    public final void setVisible(boolean visible) {
        // A request to hide is turned into showing now and hiding 10 seconds later. A request to
        // show does nothing.
        if (!visible) {
            this.visibility.setVisible(true);
            this.handler.postDelayed(this.hideRunnable, 10000L);
        }

    }

    @Override
    public final boolean isShownIn(View view) {
        // Views stay in the set once attached, because nothing removes them.
        return this.autoHideViews.contains(view);
    }
}
