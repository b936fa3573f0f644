/*
 * Prepares view animations and tracks which views are animating, so callers can ignore new
 * requests while one runs. Each public method builds an Animation, gives it a fixed 500 ms
 * duration and a listener, and records it by view; the caller must still start it with
 * View.startAnimation. The listener marks the view as animating on start. At the end it clears the
 * view, applies any end visibility and end action, and forgets the animation.
 */
package com.welrira.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.welrira.Orange.R;

import java.util.HashMap;
import java.util.Map;

public final class ViewAnimator {
    /**
     * Holds views registered through track and any view whose animation has started; isAnimating
     * is true while any value is true.
     */
    final  Map<View, Boolean> animatingViews = new HashMap<View, Boolean>();
    final Map<View, Animation> animations = new HashMap<View, Animation>();
    private final int duration;
    private final Context context;

    public ViewAnimator(Context context) {
        this.context = context;
        this.duration = 500;
    }

    public final void track(View view) {
        this.animatingViews.put(view, false);
    }

    private Animation startAnimation(final View view, final Animation animation, final Integer endVisibility, final Runnable endAction) {
        // Overrides any duration set in the animation resource.
        animation.setDuration(this.duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public final void onAnimationStart(Animation animation) {
                animatingViews.put(view, true);
            }
            @Override public final void onAnimationRepeat(Animation animation) {
            }
            @Override public final void onAnimationEnd(Animation animation) {
                // clearAnimation comes first, so the view is no longer transformed when its final
                // visibility is set and the end action runs.
                view.clearAnimation();
                if (endVisibility != null) {
                    view.setVisibility(endVisibility);
                }
                if (endAction != null) {
                    endAction.run();
                }
                animatingViews.put(view, false);
                animations.remove(view);
            }
        });
        this.animations.put(view, animation);
        return animation;
    }

    public final Animation slideOutUp(View view, Integer endVisibility) {
        return startAnimation(view,
                AnimationUtils.loadAnimation(context, R.anim.slide_out_up), endVisibility, null);
    }

    public final Animation animateWithVisibility(View view, int resId, Integer endVisibility) {
        return startAnimation(view, AnimationUtils.loadAnimation(context, resId), endVisibility, null);
    }

    public final Animation animate(View view, int resId) {
        return startAnimation(view, AnimationUtils.loadAnimation(context, resId), null, null);
    }

    public final Animation slideBy(View view, float fromYDelta, float toYDelta, Runnable endAction) {
        // Moves the view vertically only, by absolute pixel offsets from its own position; x stays
        // at 0.
        final TranslateAnimation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, toYDelta);
        return startAnimation(view, slideAnimation, null, endAction);
    }

    public final void cancelAll() {
        for (Map.Entry<View, Boolean> entry : this.animatingViews.entrySet()) {
            View view = entry.getKey();
            view.clearAnimation();
            // Resets every flag, so isAnimating returns false even though the stored animations
            // stay in the animations map.
            entry.setValue(false);
        }
    }

    public final boolean isAnimating() {
        for (Boolean animating : this.animatingViews.values()) {
            if (animating) {
                return true;
            }
        }
        return false;
    }

    final void cancelAnimation(View view) {
        Animation animation = animations.get(view);
        view.clearAnimation();
        if (animation != null) {
            animation.cancel();
            // With the listener removed, later events of this animation no longer reach this
            // animator.
            animation.setAnimationListener(null);
        }
    }
}
