/*
 * Implements RandomSource with java.util.Random; nextFloatInRange scales nextFloat from [0,1) into
 * [min,max), e.g. min 2, max 6 and a draw of 0.5 give 4.
 */
package com.welrira.utils;

import java.util.Random;

public final class JavaRandomSource implements RandomSource {
  private final Random random = new Random();

  @Override
  public final float nextFloatInRange(float min, float max) {
    return (max - min) * random.nextFloat() + min;
  }

  @Override
  public final boolean nextBoolean() {
    return this.random.nextBoolean();
  }
}
