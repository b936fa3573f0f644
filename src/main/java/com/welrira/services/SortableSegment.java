/*
 * Wraps a ColorLevel and orders it by lowerBound, then by upperBound, so that lists of levels can
 * be sorted with Collections.sort.
 */
package com.welrira.services;

import com.welrira.datamodel.maps.compact.ColorLevel;

public final class SortableSegment
  implements Comparable
{
  public final ColorLevel route;
  public final float x;
  public final float y;

  @Override
  public final int compareTo(Object other)
  {
    SortableSegment otherSegment = (SortableSegment)other;
    int result = Float.compare(this.x, otherSegment.x);
    if (result == 0)
      result = Float.compare(this.y, otherSegment.y);
    return result;
  }

  public SortableSegment(ColorLevel colorLevel)
  {
    this.route = colorLevel;
    this.x = colorLevel.lowerBound;
    this.y = colorLevel.upperBound;
  }

  public final boolean isInvalid()
  {
    // A segment is invalid only when both bounds are NaN. Float.compare places NaN after every
    // other value, so a segment with one NaN bound sorts last on that bound.
    return (Float.isNaN(this.x)) && (Float.isNaN(this.y));
  }
}
