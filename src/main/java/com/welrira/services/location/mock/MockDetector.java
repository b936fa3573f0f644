/*
 * Checks a location list for mock use; the Boolean result may be null.
 */
package com.welrira.services.location.mock;

import com.welrira.net.protocol.objects.LocationList;

public interface MockDetector {

    Boolean detectMock(LocationList snapshot);
}
