/*
 * A location recorder that also exposes its recorded list and update listeners.
 */
package com.welrira.services.location;

import com.welrira.net.protocol.objects.LocationList;

public interface LocationSource extends LocationRecorder {

    LocationList getLocations();

    void addListener(LocationUpdateListener listener);

    void removeListener(LocationUpdateListener listener);
}
