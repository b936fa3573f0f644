/*
 * Converts a LocationSnapshot into a LocationInfo record and maps Android provider names to
 * LocationInfo.Provider values. LocationTracker uses buildInfo to seed the cache with a cached
 * fix, and LocationCache uses resolveProvider for its own samples.
 */
package com.welrira.services.location;

import android.location.LocationManager;
import android.os.Build;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.objects.LocationInfo;

import java.util.Date;

public final class LocationInfoFactory {

    static LocationInfo buildInfo(LocationSnapshot fix, float speedKmh, float bearingDeg, boolean hasFix, boolean zeroAccuracy) {
        Date locationDate = new Date(fix.location.getTime());
        Date deviceDate = new Date(System.currentTimeMillis());

        FixedPointLocation position = new FixedPointLocation(
                fix.location.getLatitude(),
                fix.location.getLongitude()
        );

        // km/h to m/s
        float metersPerSecond = speedKmh * 0.2777778F;
        Float velocity = metersPerSecond;
        Float heading = bearingDeg;

        Float reportedAccuracy;
        // zeroAccuracy takes priority and reports 0. Otherwise a GPS fix (hasFix) reports null and
        // any other fix reports its own accuracy. The raw accuracy is still passed separately.
        if (zeroAccuracy) {
            reportedAccuracy = 0.0F;
        } else if (hasFix) {
            reportedAccuracy = null;
        } else {
            reportedAccuracy = fix.getAccuracy();
        }

        Float accuracyOut = reportedAccuracy;
        Float accuracy = fix.getAccuracy();

        // Issue and measurement times both come from the fix; received time is the device clock
        // now.
        Date timeIssued = locationDate;
        Date timeReceived = deviceDate;
        Date timeMeasured = locationDate;

        return new LocationInfo(
                position,
                velocity,
                heading,
                accuracyOut,
                timeIssued,
                accuracy,
                timeReceived,
                timeMeasured,
                resolveProvider(fix)
        );
    }

    public static LocationInfo.Provider resolveProvider(LocationSnapshot fix) {
        String providerRaw = fix.location.getProvider();

        if (LocationManager.GPS_PROVIDER.equals(providerRaw)) {

            // isFromMockProvider exists only from API 18, so older devices report GPS_UNKNOWN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return fix.location.isFromMockProvider()
                        ? LocationInfo.Provider.GPS_MOCK
                        : LocationInfo.Provider.GPS;
            }

            return LocationInfo.Provider.GPS_UNKNOWN;
        }

        if (LocationManager.NETWORK_PROVIDER.equals(providerRaw)) {
            return LocationInfo.Provider.NETWORK;
        }

        // The enforced flag decides between the two fused values.
        if ("fused".equals(providerRaw)) {
            return fix.enforced
                    ? LocationInfo.Provider.ENFORCED_FUSED
                    : LocationInfo.Provider.FUSED;
        }

        // Any other provider name, including null, falls through to UNKNOWN.
        return LocationInfo.Provider.UNKNOWN;
    }
}
