/*
 * Read access to the category filter, favorites service and compact map style.
 */
package com.welrira.services.core;

import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.model.FavoritesService;

public interface CoreDataAccess {

	FilterStateService getCategoryFilter();

	FavoritesService getUserLocations();

	CompactStyle getMapData();

}
