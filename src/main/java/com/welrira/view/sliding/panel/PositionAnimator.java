/*
 * Moves a view vertically by its Y coordinate, either jumping or animating, and reports the
 * current Y as its position.
 */
package com.welrira.view.sliding.panel;

import android.view.View;

public class PositionAnimator extends PanelAnimator {
    public PositionAnimator(View view) {
        super(view);
    }

    public final float getPosition() {
        return this.view.getY();
    }

    public final void setPosition(float position) {
        this.setPosition(position, false);
    }

    /**
     * A running move is cancelled first, so a new target replaces the old one instead of racing
     * it. Animated moves always start, so their end action fires even when the view is already in
     * place.
     */
    public final void setPosition(final float position, boolean animate) {
        this.cancelAnimation();
        if (animate) {
            this.prepareAnimator().y(position).start();
        } else if (this.view.getY() != position) {
            this.view.setY(position);
        }
    }
}
