/*
 * Fades a view to a target alpha, either at once or over the shared 200 ms animation, after
 * cancelling any fade still running; it does nothing when the alpha already matches.
 */
package com.welrira.view.sliding.panel;

import android.view.View;

final class AlphaAnimator extends PanelAnimator {
    AlphaAnimator(View view) {
        super(view);
    }

    final void setAlpha(float alpha, boolean animate) {
        this.cancelAnimation();

        if (this.view.getAlpha() != alpha) {
            if (animate) {
                this.prepareAnimator()
                        .alpha(alpha)
                        .start();
            } else {
                this.view.setAlpha(alpha);
            }
        }
    }
}
