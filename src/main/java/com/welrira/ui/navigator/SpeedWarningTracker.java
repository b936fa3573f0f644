/*
 * Tracks how the current speed compares with a limit sign and decides when an over-limit warning
 * should sound. Each update pushes the excess to the meter and notifies the listener only when the
 * item, the above-limit state or the warning state changes. It returns true once per warning
 * episode, on the second consecutive warning update; reset clears all state and blanks the
 * display.
 */
package com.welrira.ui.navigator;

import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.model.NavigationStateModel;
import com.welrira.ui.model.SpeedLimitData;
import com.welrira.utils.GeoUtils;

public final class SpeedWarningTracker<T> {

  private T lastItem;
  private boolean wasAbove;
  private boolean warningActive;
  private boolean pendingWarning;
  private final SpeedLimitData listener;
  private final NavigationStateModel meter;

  /**
   * Indexed by the SPEED_LIMIT_WARNING_LEVEL setting: level 0 or any out-of-range value gives -1
   * and disables warnings, level 1 warns on any excess, and level 3 only beyond 20 over the limit.
   */
  private static int[] thresholds = {-1, 0, 10, 20, 30, 50};

  private DefaultSettingsStore settings;

  public SpeedWarningTracker(DefaultSettingsStore settings, SpeedLimitData listener, NavigationStateModel meter) {
    this.settings = settings;
    this.listener = listener;
    this.meter = meter;
  }

  public final boolean update(T item, LimitSign sign, float speed) {
    final boolean above = speed - sign.limit > 0;
    meter.setHeading(speed - sign.limit);

    final int warningLevel = settings.getIntFromString(RegistryKeys.SPEED_LIMIT_WARNING_LEVEL);
    final int crossLimit;
    if (warningLevel >= 0 && warningLevel < thresholds.length) {
      crossLimit = thresholds[warningLevel];
    } else {
      crossLimit = -1;
    }

    final boolean warning = above && crossLimit >= 0 && (speed - sign.limit) > crossLimit;

    final boolean itemChanged = !GeoUtils.equalsNullSafe(item, lastItem);
    final boolean changed =
        itemChanged || wasAbove != above || warningActive != warning;
    // Uses the previous warningActive, so the first warning update only arms it; three warning
    // updates in a row return false, true, false, and pendingWarning blocks repeats until the item
    // changes or the warning clears.
    final boolean play = warning && warningActive && !pendingWarning;

    if (changed) {
      this.lastItem = item;
      this.wasAbove = above;
      listener.setSpeedLimit(sign.iconId, above, warning);
    }

    if (play) {
      pendingWarning = true;
    }
    warningActive = warning;
    if (itemChanged || !warning) {
      pendingWarning = false;
    }

    return play;
  }

  public final void reset() {
    lastItem = null;
    wasAbove = false;
    warningActive = false;
    pendingWarning = false;
    this.listener.setSpeedLimit(-1, false, false);
    meter.setHeading(0);
  }

  public final void showLevel(int iconId) {
    this.listener.setSpeedLimit(iconId, false, false);
  }
}
