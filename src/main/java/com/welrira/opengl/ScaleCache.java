/*
 * Holds base and current scale with an int cache that setScale empties on every scale change.
 */
package com.welrira.opengl;

import android.util.SparseIntArray;

final class ScaleCache {

  final SparseIntArray cache = new SparseIntArray();
  boolean valid = true;
  float baseScale;
  float scale;

  final void setScale(float scale) {
    this.scale = scale;
    cache.clear();
  }
}
