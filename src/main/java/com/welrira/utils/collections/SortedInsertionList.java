/*
 * Keeps an ArrayList in ascending order by placing each element passed to add(T) at its sorted
 * position, using a supplied Comparator or the elements' Comparable ordering.
 */
package com.welrira.utils.collections;

import java.util.ArrayList;
import java.util.Comparator;

public class SortedInsertionList<T> extends ArrayList<T> {

  private final Comparator<T> comparator;

  public SortedInsertionList() {
    comparator = new Comparator<T>() {
      @Override
      public final int compare(T object1, T object2) {
        // Only the existing element must be Comparable. The first add never compares, so a
        // non-Comparable type fails only on the second add.
        if(object1 instanceof Comparable) {
          //noinspection unchecked
          return ((Comparable<T>) object1).compareTo(object2);
        }
        throw new IllegalStateException("Cannot compare values on list. " +
            "Please add custom Comparator in constructor or use objects that implements Comparable interface");
      }
    };
  }

  public SortedInsertionList(int capacity, Comparator<T> comparator) {
    super(capacity);
    this.comparator = comparator;
  }

  @Override
  public boolean add(T toInsert) {
    int i = size();
    // Scans back from the end past strictly larger elements, so an equal element lands after the
    // ones already there. Adding 3 to [1, 3, 5] stops at index 2, giving [1, 3, 3, 5].
    while(i > 0 && comparator.compare(get(i - 1), toInsert) > 0) {
      i--;
    }
    // Calling super reaches ArrayList's positional insert directly and bypasses the no-op override
    // below.
    super.add(i, toInsert);
    return true;
  }

  @Override
  public void add(int location, T object) {
    /* Positional inserts are ignored so the list stays sorted */
  }
}
