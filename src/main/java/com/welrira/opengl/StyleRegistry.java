package com.welrira.opengl;

import com.welrira.net.protocol.objects.HashObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StyleRegistry {

  Map<HashObject, StyleAnimator> animators = new HashMap<HashObject, StyleAnimator>();
  HashObject selectedKey;

  /**
   * A null key leaves every highlight flag as it is but still clears selectedKey.
   */
  public final void setSelected(HashObject key) {
    if (key != null) {
      for (Map.Entry<HashObject, StyleAnimator> entry : animators.entrySet()) {
        HashObject _key = entry.getKey();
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

  public final float getAnimationValue(HashObject key) {
    // Fails when the key has no animator, or when it maps to the null placeholder left by
    // fillKeys.
    return (float) animators.get(key).animation.animation.value;
  }

  /**
   * The intended sequence is fillKeys, then fillFrom, then fillMissing. Listed keys get
   * placeholders, existing animators are reused, and new ones are created for the rest. Animators
   * whose keys are not listed are not carried over.
   */
  static Map<HashObject, StyleAnimator> fillKeys(List<HashObject> keys, Map<HashObject, StyleAnimator> target) {
    for (HashObject key : keys) {
      target.put(key, null);
    }
    return target;
  }

  final Map<HashObject, StyleAnimator> fillFrom(Map<HashObject, StyleAnimator> target) {
    for (Map.Entry<HashObject, StyleAnimator> entry : animators.entrySet()) {
      HashObject key = entry.getKey();
      StyleAnimator styleAnimator = entry.getValue();
      if (target.containsKey(key)) {
        target.put(key, styleAnimator);
      }
    }
    return target;
  }

  static Map<HashObject, StyleAnimator> fillMissing(Map<HashObject, StyleAnimator> map) {
    for (Map.Entry<HashObject, StyleAnimator> entry : map.entrySet()) {
      HashObject key = entry.getKey();
      StyleAnimator value = entry.getValue();
      if (value == null) {
        // A put on a key that is already present only replaces its value, which a HashMap
        // iteration tolerates.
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
