/*
 * Declares a random float within a range and a random boolean.
 */
package com.welrira.utils;

public interface RandomSource {
  float nextFloatInRange(float min, float max);

  boolean nextBoolean();
}
