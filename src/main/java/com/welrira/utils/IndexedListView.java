/*
 * Presents a read-only list whose element i is source.get(indices[i]); both are held by reference,
 * so later changes show through. Example: source [a,b,c] with indices {2,0,2} gives [c,a,c].
 */
package com.welrira.utils;

import java.util.AbstractList;
import java.util.List;

public final class IndexedListView<T> extends AbstractList<T> {
  private final List<T> source;
  private final int[] indices;

  public IndexedListView(List<T> source, int[] indices) {
    this.source = source;
    this.indices = indices;
  }

  @Override
  public final T get(int index) {
    return source.get(indices[index]);
  }

  @Override
  public final int size() {
    return indices.length;
  }
}
