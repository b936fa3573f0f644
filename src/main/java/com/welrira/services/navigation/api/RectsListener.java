/*
 * Callback that receives a world tile point and a map from route tokens to rectangles.
 */
package com.welrira.services.navigation.api;

import android.graphics.Point;
import android.graphics.Rect;

import com.welrira.net.protocol.objects.RouteToken;

import java.util.Map;

public interface RectsListener {

    void onRectsLoaded(Point worldTile, Map<RouteToken, Rect> definitions);
}
