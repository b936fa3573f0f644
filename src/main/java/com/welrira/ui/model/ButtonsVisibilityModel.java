/*
 * Holds the buttons' visible flag and notifies observers on every set, even when the value is
 * unchanged.
 */
package com.welrira.ui.model;

public final class ButtonsVisibilityModel extends InfoModel {
    public boolean visible;

    public final void setVisible(final boolean visible) {
        this.visible = visible;
        notifyObservers();
    }
}
