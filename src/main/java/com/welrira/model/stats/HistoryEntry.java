/*
 * Read-only view of one recorded trip: its start location, the destination waypoint and when it
 * happened.
 */
package com.welrira.model.stats;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.Date;

public interface HistoryEntry {

    FixedPointLocation getLocation();

    Waypoint getRoute();

    Date getDate();

}
