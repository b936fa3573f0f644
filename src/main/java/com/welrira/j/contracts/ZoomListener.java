package com.welrira.j.contracts;

/**
 * Updatable that also takes a zoom factor and can be told to redraw.
 */
public interface ZoomListener extends Updatable {

    void setZoom(float zoom);

    void invalidate();
}
