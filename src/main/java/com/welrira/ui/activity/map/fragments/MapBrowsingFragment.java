/*
 * Inflates the map browsing layout as a plain container with no state or logic of its own, keeping
 * the inherited no-op map hooks and unhandled back presses.
 */
package com.welrira.ui.activity.map.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;

/**
 * This Fragment provides minimalist container
 */
public class MapBrowsingFragment extends BaseMapFragment {

    public MapBrowsingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_browsing_fragment, container, false);
        return view;
    }
}
