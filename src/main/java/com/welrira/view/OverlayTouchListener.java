/*
 * Touch listener for the alternatives overlay that hides the description on every touch event it
 * receives, whatever the action.
 */
package com.welrira.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that hides the description on any touch and returns false, so the touch still
 * reaches other handlers.
 */
public final class OverlayTouchListener implements View.OnTouchListener {

    final AlternativesOverlay overlay;

    public OverlayTouchListener(AlternativesOverlay alternativesOverlay) {
        overlay = alternativesOverlay;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        overlay.hideDescription();
        return false;
    }
}
