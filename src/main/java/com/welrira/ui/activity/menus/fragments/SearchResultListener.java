package com.welrira.ui.activity.menus.fragments;

import com.welrira.net.protocol.objects.FavoriteLocation;

/**
 * Reports a search choice either as a resolved location or as plain text, when no location is
 * known.
 */
interface SearchResultListener {
    /**
     * Called to indicate that the item has been selected with the specific location.
     *
     * @param location the selected location
     */
    void onLocationSelected(FavoriteLocation location);
    /**
     * Called to indicate that the item has been selected by name only.
     *
     * @param name the selected name
     */
    void onNameSelected(String name);
}
