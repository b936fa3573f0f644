/*
 * Chooses drawable resources for map markers: a waypoint icon based on the kind of location the
 * waypoint holds, a position pointer based on a vehicle mode, and the full list of marker styles.
 */
package com.welrira.ui.controller;

import com.welrira.Orange.R;
import com.welrira.datamodel.AreaLabeled;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.ArrowIconResolver;
import com.welrira.ui.LaneMarker;
import com.welrira.util.StreetNumberDetector;

import java.util.ArrayList;
import java.util.List;

public final class WaypointIconProvider implements ArrowIconResolver {
    @Override
    public final int resolveIconFor(Waypoint waypoint) {
        int result;
        // The checks run in order: a PlaceDescriptor location first, then a missing typed
        // location, then a house number in the label. A label without a house number gets the city
        // icon.
        if (waypoint.location instanceof PlaceDescriptor) {
            result = R.drawable.place;
        } else {
            AreaLabeled label = waypoint.getTypedLocation();
            if (label == null) {
                result = R.drawable.coordinates;
            } else {
                if (StreetNumberDetector.containsHouseNumber(label)) {
                    result = R.drawable.address;
                } else {
                    result = R.drawable.city;
                }
            }
        }
        return result;
    }

    @Override
    public final int resolveIcon(int vehicleMode) {
        int result;
        // Modes 2, 3 and 4 select the walk, bus and bike pointers; any other value, including 0
        // and negative values, gets the default location pointer.
        switch (vehicleMode) {
            case 3:
                result = R.drawable.location_pointer_bus;
                break;
            case 2:
                result = R.drawable.location_pointer_walk;
                break;
            case 4:
                result = R.drawable.location_pointer_bike;
                break;
            default:
                result = R.drawable.location;
        }
        return result;
    }

    @Override
    public final LaneMarker[] getStyles() {
        List<LaneMarker> result = new ArrayList<LaneMarker>();
        result.addAll(LaneMarker.fromIds(R.drawable.flag, R.drawable.waypoint, R.drawable.marked_point,
                R.drawable.place, R.drawable.address, R.drawable.city, R.drawable.coordinates));
        // The highlight marker goes last and is built directly with 0.5f instead of through
        // fromIds.
        result.add(new LaneMarker(R.drawable.point_highlight, 0.5f));
        return result.toArray(new LaneMarker[result.size()]);
    }
}
