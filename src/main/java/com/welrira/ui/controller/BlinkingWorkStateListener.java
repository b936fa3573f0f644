/*
 * Drives a work indicator image from work-state updates: each WorkIndicatorModel sets the drawable
 * level and decides whether the view blinks or is hidden. The blinking flag records whether the
 * blink animation is running, so repeated non-NONE states do not restart it.
 */
package com.welrira.ui.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welrira.Orange.R;
import com.welrira.services.WorkIndicator;
import com.welrira.ui.glmap.WorkListener;
import com.welrira.ui.model.WorkIndicatorModel;

final class BlinkingWorkStateListener implements WorkListener {

    private final ImageView indicatorView;
    private boolean blinking;
    private final Animation blinkAnimation;

    BlinkingWorkStateListener(ImageView indicatorView, Context context) {
        this.indicatorView = indicatorView;
        this.blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blinking);
    }

    @Override
    public final void onWorkState(WorkIndicatorModel state) {
        WorkIndicator.WorkType workType = state.workType;
        // The level equals the enum ordinal, so the view's level-list drawable has to follow the
        // declaration order of WorkType.
        this.indicatorView.setImageLevel(workType.ordinal());
        boolean visible = (workType != WorkIndicator.WorkType.NONE);
        if (visible == false) {
            this.indicatorView.clearAnimation();
            this.blinkAnimation.reset();
            this.blinking = false;
        } else if (this.blinking == false) {
            this.indicatorView.startAnimation(this.blinkAnimation);
            this.blinking = true;
        }
        this.indicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
