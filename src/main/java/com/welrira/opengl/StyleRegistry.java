/*
 * Keeps one StyleAnimator per route token and updates them together. setSelected marks the
 * animator of the given token as highlighted and clears all others. The static helpers rebuild a
 * map for a new key list: fillKeys adds the keys with null values, fillFrom reuses existing
 * animators for keys already present, and fillMissing gives every remaining null a new animator.
 */
package com.welrira.opengl;

import com.welrira.net.protocol.objects.RouteToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StyleRegistry {

  Map<RouteToken, StyleAnimator> animators = new HashMap<RouteToken, StyleAnimator>();
  RouteToken selectedKey;

  public final void setSelected(RouteToken key) {
    // A null key leaves every flag as it was but still clears selectedKey.
    if (key != null) {
      for (Map.Entry<RouteToken, StyleAnimator> entry : animators.entrySet()) {
        RouteToken _key = entry.getKey();
        StyleAnimator styleAnimator = entry.getValue();
        if (_key.equals(key)) {
          styleAnimator.highlighted = true;
        } else {
          styleAnimator.highlighted = false;
        }
      }
    }
    selectedKey = key;
  }

  public final float getAnimationValue(RouteToken key) {
    // The key must already have an animator in the map.
    return (float) animators.get(key).animation.animation.value;
  }

  static Map<RouteToken, StyleAnimator> fillKeys(List<RouteToken> keys, Map<RouteToken, StyleAnimator> target) {
    for (RouteToken key : keys) {
      target.put(key, null);
    }
    return target;
  }

  final Map<RouteToken, StyleAnimator> fillFrom(Map<RouteToken, StyleAnimator> target) {
    for (Map.Entry<RouteToken, StyleAnimator> entry : animators.entrySet()) {
      RouteToken key = entry.getKey();
      StyleAnimator styleAnimator = entry.getValue();
      // Only keys already in target are filled, so animators for tokens no longer listed are left
      // out.
      if (target.containsKey(key)) {
        target.put(key, styleAnimator);
      }
    }
    return target;
  }

  static Map<RouteToken, StyleAnimator> fillMissing(Map<RouteToken, StyleAnimator> map) {
    for (Map.Entry<RouteToken, StyleAnimator> entry : map.entrySet()) {
      RouteToken key = entry.getKey();
      StyleAnimator value = entry.getValue();
      if (value == null) {
        map.put(key, new StyleAnimator());
      }
    }
    return map;
  }

  final void update(double value, boolean greyscale, boolean hasAnyHighlight) {
    for (StyleAnimator animator : animators.values()) {
      animator.update(value, greyscale, hasAnyHighlight);
    }
  }
}
