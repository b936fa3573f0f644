/*
 * Keeps a set of ints in the public values array, in ascending order without duplicates, so
 * lookups can use binary search. Each successful add or remove builds a new array one element
 * longer or shorter instead of editing in place, and toArray hands back a copy.
 */
package com.welrira.utils;

public final class IntSortedSet {
  public int[] values;

  public IntSortedSet()
  {
    this.values = new int[0];
  }

  /**
   * Copies the input, sorts it with GeoUtils.sortInts, counts adjacent equal values and, when
   * there are any, compacts into a shorter array; e.g. {3,1,3} sorted to {1,3,3} has one duplicate
   * and becomes {1,3}.
   */
  public IntSortedSet(int[] array)
  {
    int len = array.length;
    this.values = new int[len];
    System.arraycopy(array, 0, this.values, 0, len);
    GeoUtils.sortInts(this.values);
    int count = 0;
    for (int i = 1; i < len; ++i) {
      count += ((this.values[i] == this.values[(i - 1)]) ? 1 : 0);
    }
    if (count > 0) {
      int[] copy = new int[len - count];
      int pos = 0;
      copy[(pos++)] = this.values[0];
      for (int i = 1; i < len; ++i) {
        if (this.values[i] != this.values[(i - 1)]) {
          copy[(pos++)] = this.values[i];
        }
      }
      this.values = copy;
    }
  }

  private int indexOf(int i)
  {
    int low = 0;
    int high = this.values.length - 1;
    while (low <= high) {
      int mid = (low + high) / 2;
      int value = this.values[mid];
      if (i == value)
        return mid;
      if (value < i)
        low = mid + 1; else
        high = mid - 1;
    }
    return -1;
  }

  public final boolean contains(int i)
  {
    return indexOf(i) != -1;
  }

  /**
   * Returns true when i was already present and false after inserting it. The search ends at the
   * first position whose value is not less than i; e.g. values {2,5,9} with i=7 end at index 2,
   * giving {2,5,7,9}.
   */
  public final boolean add(int i)
  {
    if (contains(i)) {
      return true;
    }
    int index = 0;
    int len = this.values.length;
    int low = 0;
    int high = len - 1;
    while (low <= high) {
      int mid = (low + high) / 2;
      index = mid;
      if (this.values[index] < i) {
        low = mid + 1;
        index++;
      } else {
        high = mid - 1;
      }
    }
    int[] copy = new int[len + 1];
    System.arraycopy(this.values, 0, copy, 0, index);
    copy[(index++)] = i;
    System.arraycopy(this.values, index - 1, copy, index, len - (index - 1));
    this.values = copy;
    return false;
  }

  public final boolean remove(int i)
  {
    int index = indexOf(i);
    if (index != -1) {
      int len = this.values.length - 1;
      int[] copy = new int[len];
      System.arraycopy(this.values, 0, copy, 0, index);
      System.arraycopy(this.values, index + 1, copy, index, len - index);
      this.values = copy;
      return true;
    }
    return false;
  }

  public final boolean isEmpty()
  {
    return this.values.length == 0;
  }

  public final int[] toArray() {
    int size = this.values.length;
    int[] copy = new int[size];
    System.arraycopy(this.values, 0, copy, 0, size);
    return copy;
  }
}
