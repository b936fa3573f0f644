/*
 * Base for the panel's animators: it wraps one view and keeps a reference to the animation it last
 * started, so that a new move can cancel the old one.
 */
package com.welrira.view.sliding.panel;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;

abstract class PanelAnimator {
    protected final View view;
    private ViewPropertyAnimator animator;

    protected PanelAnimator(View view) {
        this.view = view;
    }

    /**
     * Each animation lasts 200 ms with an accelerating curve and calls onAnimationEnd when it
     * completes; a cancelled animation skips the end action.
     */
    protected final ViewPropertyAnimator prepareAnimator() {
        this.animator = this.view.animate();
        return this.animator
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        PanelAnimator.this.onAnimationEnd(view);
                    }
                });
    }

    public void cancelAnimation() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
    }

    /**
     * Overrides must call super so that the finished animator reference is dropped.
     */
    void onAnimationEnd(View view) {
        this.animator = null;
    }
}
