/*
 * A SearchHintProvider that also exposes, as a public final field, the CompactMapService passed at
 * construction.
 */
package com.welrira.utils;

import android.content.Context;

import com.welrira.services.core.CompactMapService;

public final class QueryHintProvider extends SearchHintProvider {
  public final CompactMapService query;

  public QueryHintProvider(Context context, CompactMapService query) {
    super(context);
    this.query = query;
  }
}
