/*
 * Single callback that receives the new zoom as an absolute float.
 */
package com.welrira.ui.event;

public interface ZoomListener {
    void onZoomChanged(float absoluteZoom);
}
