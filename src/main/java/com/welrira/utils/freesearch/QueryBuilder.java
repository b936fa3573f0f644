/*
 * Mutable counterpart of QueryParams. Callers fill the public query, location, reference and route
 * token fields, then toQueryParams copies them into a QueryParams with final fields.
 */
package com.welrira.utils.freesearch;

import com.welrira.logging.DebugLog;
import com.welrira.search.results.Shortcut;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;

public final class QueryBuilder {
  public String query;
  public Shortcut location;
  public FavoriteLocation reference;
  public RouteToken routeToken;

  public QueryBuilder() {
    // Starts with an empty query rather than null, while the other fields stay null.
    query = "";
  }

  public QueryBuilder(QueryParams queryParams) {
    this.query = queryParams.query;
    this.location = queryParams.location;
    this.reference = queryParams.reference;
    this.routeToken = queryParams.routeToken;
  }

  public final QueryParams toQueryParams() {
    return new QueryParams(query, location, reference, routeToken);
  }

  @Override
  public final String toString() {
    if(DebugLog.isEnabled()) {
      return super.toString();
    }

    return super.toString();
  }
}
