/*
 * Vibrates the device as the vehicle nears transport-order events of type 1. The event list is
 * filtered on construction and replaced whenever a new segment is reached; a null list means not
 * navigating. On each location, events past currentIndex are checked against a flat distance
 * estimate and a speed-dependent radius. Entering range starts a steady pattern; a later update
 * that finds the raw fixed-point coordinates within 8192 on both axes plays an alternating pattern
 * and records that event in currentIndex, so later updates skip it.
 */
package com.welrira.ui.navigator;

import android.content.Context;
import android.os.Vibrator;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.geo.Degrees;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.location.TrackedLocation;

import java.util.ArrayList;
import java.util.List;

public final class VibrationWarner implements NavigationListener {

  public PublicTransportOrder[] warnings;
  public int currentIndex;

  /**
   * Android patterns start with a delay and then alternate on and off times: steady gives three
   * 500 ms pulses with 500 ms gaps, alternating three 250 ms pulses with 500 ms gaps.
   */
  private final long[] steadyPattern = {0, 500, 500, 500, 500, 500};
  private final long[] alternatingPattern = {0, 250, 500, 250, 500, 250};
  private final Vibrator vibrator;
  private boolean vibrating = false;

  public VibrationWarner(Context context, PublicTransportOrder[] warnings) {
    this.warnings = filterWarnings(warnings);
    this.vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    this.currentIndex = -1;
  }

  public VibrationWarner(Context context) {
    this(context, null);
  }

  private void vibrate(long[] pattern) {
    vibrator.vibrate(pattern, -1); // -1: no repeat
  }

  @Override
  public final void onLocationChanged(TrackedLocation location) {
    if (this.warnings != null) {
      if (location == null) {
        return;
      }
      int i = 0;
      for (PublicTransportOrder _warning : this.warnings) {
        if (i > this.currentIndex) {

          FixedPointLocation warning = _warning.location;
          FixedPointLocation vehicle = location.sample.info.location;

          // The longitude difference is scaled by the degree length at the mean latitude of the
          // two points, so the flat approximation still holds away from the equator.
          double latAvg = (vehicle.getLatitude() + warning.getLatitude()) / 2.0;
          double lonDiffMeters = Math.abs(vehicle.getLongitude() - warning.getLongitude());
          double lonDiffMetersByLatAvg =
              lonDiffMeters * Degrees.longitudeDegreeLength(latAvg);
          double latDiffMetersByLatAvg =
              Math.abs(vehicle.getLatitude() - warning.getLatitude())
                  * Degrees.latitudeDegreeLength();
          double distance =
              Math.sqrt(
                      lonDiffMetersByLatAvg * lonDiffMetersByLatAvg
                          + latDiffMetersByLatAvg * latDiffMetersByLatAvg)
                  * 1000; // distance in metres

          // the range grows with the speed, but is at least 50 metres
          float vehicleSpeed = location.sample.speed;
          // For example a speed of 72 gives 200, and any speed at or below 18 keeps the 50
          // minimum.
          double radius = Math.max(100 * vehicleSpeed / 36, 50);

          if (distance < radius) {
            if (this.vibrating) {
              // Compares the raw fixed-point fields rather than the degree getters, and is reached
              // only on an update after vibration has started.
              boolean lgtClosePellevio =
                  Math.abs(vehicle.latitude - warning.latitude) < 8192
                      && Math.abs(vehicle.longitude - warning.longitude) < 8192;
              if (lgtClosePellevio) {
                this.vibrating = false;
                vibrate(alternatingPattern);
                this.currentIndex = i;
                this.currentIndex = i;
                i++;
                continue;
              }
            }
            if (!this.vibrating) {
              vibrate(steadyPattern);
              this.vibrating = true;
            }
            // the index is not advanced while a warning is in range
            continue;
          }
        }
        i++;
      }
    }
  }

  @Override
  public final boolean isNavigating() {
    return warnings != null;
  }

  @Override
  public final void onSegmentReached(RouteDefinition segment) {
    if (segment != null) {
      this.warnings = filterWarnings(segment.getEvents());
      this.currentIndex = -1;
    }
  }

  /**
   * Null stays null so isNavigating reports false; otherwise only type 1 entries are kept, which
   * may leave an empty array that still counts as navigating.
   */
  private static PublicTransportOrder[] filterWarnings(PublicTransportOrder[] warnings) {
    if (warnings == null) {
      return null;
    }
    List<PublicTransportOrder> filtered = new ArrayList<>();
    for (PublicTransportOrder warn : warnings) {
      if (warn.type == 1) {
        filtered.add(warn);
      }
    }
    return filtered.toArray(new PublicTransportOrder[filtered.size()]);
  }
}
