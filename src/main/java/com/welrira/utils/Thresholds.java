package com.welrira.utils;

/**
 * Holds fixed limits 70 and 10 plus an enabled flag starting false.
 */
public final class Thresholds {
  public final double primaryLimit;
  public final double secondaryLimit;

  public boolean enabled;

  public Thresholds() {
    this.primaryLimit = 70.0D;
    this.secondaryLimit = 10.0D;
  }
}
