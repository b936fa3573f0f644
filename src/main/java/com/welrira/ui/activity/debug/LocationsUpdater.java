/*
 * Main-thread task that replaces the activity's whole list with one location snapshot and then
 * shows the new item count.
 */
package com.welrira.ui.activity.debug;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;

final class LocationsUpdater implements Runnable {
    final LocationsActivity activity;
    final LocationList locations;

    LocationsUpdater(LocationsActivity activity, LocationList locations) {
        this.activity = activity;
        this.locations = locations;
    }

    @Override
    public void run() {
        // Turning notification off stops clear and addAll from each redrawing the list; the
        // finally block makes sure one notifyDataSetChanged still runs even if addAll throws, and
        // that call turns ArrayAdapter's notify-on-change back on.
        activity.adapter.setNotifyOnChange(false);
        try {
            activity.adapter.clear();
            activity.adapter.addAll(locations.toArray(new LocationInfo[locations.size()]));
        } finally {
            activity.adapter.notifyDataSetChanged();
        }
        // Read after the refill, so it equals the snapshot's size.
        activity.countView.setText("" + activity.adapter.getCount());
    }
}
