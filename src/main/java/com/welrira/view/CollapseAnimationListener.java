/*
 * Frame listener for closing the hidden list in ExpandableLayout. On each frame it sets the
 * animated height on the view and passes that height to notifyHeightChanged, which turns the
 * indicator.
 */
package com.welrira.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's height and reports each frame to the layout along with the full
 * expanded-minus-collapsed range.
 */
final class CollapseAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private final View view;

    private final ExpandableLayout layout;

    CollapseAnimationListener(final ExpandableLayout layout, final View view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        // The animated value runs from expandedHeight down to collapsedHeight, so the indicator's
        // rotation goes from 180 degrees back to 0.
        layout.notifyHeightChanged(layout.expandedHeight - layout.collapsedHeight, (Integer) valueAnimator.getAnimatedValue());
        // Setting the params again triggers the relayout that applies the new height.
        view.setLayoutParams(layoutParams);
    }
}
