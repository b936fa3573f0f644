/*
 * Immutable pair of ints compared by value: equal only to another IntPair with the same x and y.
 * The hash is x*31+y, so (1,2) gives 33.
 */
package com.welrira.utils;

public final class IntPair {
  public final int x;
  public final int y;

  public IntPair(int x, int y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public final boolean equals(Object object) {
    if(this != object) {
      if(object == null || this.getClass() != object.getClass()) {
        return false;
      }

      IntPair other = (IntPair)object;
      if(this.x != other.x) {
        return false;
      }

      if(this.y != other.y) {
        return false;
      }
    }

    return true;
  }

  @Override
  public final int hashCode() {
    return this.x * 31 + this.y;
  }
}
