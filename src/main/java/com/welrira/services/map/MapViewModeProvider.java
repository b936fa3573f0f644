/*
 * Exposes one accessor for the current MapViewMode.
 */
package com.welrira.services.map;

public interface MapViewModeProvider {

    MapViewMode getViewMode();

}
