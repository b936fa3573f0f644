/*
 * Looks up the favorite for a waypoint and is implemented by FavoritesService.
 */
package com.welrira.model;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.Waypoint;

public interface PlaceResolver {
    FavoriteLocation findPlace(Waypoint location);
}
