/*
 * Supplies the most recent LocationInfo record.
 */
package com.welrira.services.location;

import com.welrira.net.protocol.objects.LocationInfo;

public interface LocationSupplier {

    LocationInfo getLastInfo();
}
