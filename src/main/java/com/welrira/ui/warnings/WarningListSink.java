package com.welrira.ui.warnings;

import android.support.v4.util.Pair;

import com.welrira.datamodel.GeoLocation;
import com.welrira.ui.actions.RouteAction;

import java.util.List;

/**
 * Receives the warnings ahead on the route, each with its distance, after every location fix.
 */
public interface WarningListSink {

    /**
     * The list is sorted by distance, nearest first; spoken tells whether a voice alert was given
     * for this fix.
     */
    void show(List<Pair<RouteAction, Double>> warnings, GeoLocation origin, boolean spoken);
}
