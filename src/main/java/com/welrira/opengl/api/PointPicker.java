/*
 * Receives a picked Point together with a RectsListener consumer.
 */
package com.welrira.opengl.api;

import android.graphics.Point;

import com.welrira.services.navigation.api.RectsListener;

public interface PointPicker {
    void onPointPicked(Point point, RectsListener consumer);
}
