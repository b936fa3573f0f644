/*
 * Callback that receives one Android Point when it is selected.
 */
package com.welrira.services.navigation.api;

import android.graphics.Point;

public interface PointListener {

    void onPointSelected(Point point);

}
