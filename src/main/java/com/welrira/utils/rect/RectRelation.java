/*
 * Geometric queries on Android Rects: area, intersection and containment between two rectangles.
 */
package com.welrira.utils.rect;

import android.graphics.Rect;

public interface RectRelation {

  float area(Rect r);

  boolean intersects(Rect a, Rect b);

  boolean contains(Rect a, Rect b);

}
