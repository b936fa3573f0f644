/*
 * A list view over a RouteSource whose get builds a new RouteSourceItem for each index and whose
 * size follows the item count.
 */
package com.welrira.opengl;

import java.util.AbstractList;

final class RouteSourceList extends AbstractList {

  final RouteSource source;
  final byte level;

  RouteSourceList(RouteSource sources, byte level) {
    this.source = sources;
    this.level = level;
  }

  @Override
  public final Object get(int i) {
    return new RouteSourceItem(this, i);
  }

  @Override
  public final int size() {
    return source.getItems().size();
  }
}
