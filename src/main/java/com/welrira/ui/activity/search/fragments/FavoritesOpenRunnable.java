/*
 * Opens the map screen in its favorites mode when run, building the intent from the given list
 * fragment's current activity.
 */
package com.welrira.ui.activity.search.fragments;

import com.welrira.ui.activity.map.MapViewActivity;

public final class FavoritesOpenRunnable implements Runnable {
    final PointsListFragment fragment;

    public FavoritesOpenRunnable(PointsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startActivity(MapViewActivity.createFavoritesIntent(fragment.getActivity()));
    }
}
