/*
 * Enumerates map view modes, with helpers that test for ROUTE and SEARCH.
 */
package com.welrira.services.map;

public enum MapViewMode {
    MAP,
    ROUTE,
    SEARCH,
    ALTERNATIVES,
    SELECT_POINT;

    public final boolean isRoute() {
        return this == ROUTE;
    }

    public final boolean isSearch() {
        return this == SEARCH;
    }
}
