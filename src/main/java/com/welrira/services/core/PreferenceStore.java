package com.welrira.services.core;

import android.content.Context;
import android.hardware.SensorManager;

import com.welrira.configuration.DebugFlags;
import com.welrira.light.DaytimeListener;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds day/night mode as the NIGHT_VISION setting and tells registered DaytimeListeners when it
 * changes. setDayTime always honors user requests and honors automatic ones only when automatic
 * switching is on and more than 12 hours have passed since the last manual switch. create picks
 * DaylightSensorService when debug mode is on and a light sensor exists, otherwise a plain
 * instance whose init does nothing.
 */
public class PreferenceStore {
    private long lastSwitchTime;
    public final ArrayList<DaytimeListener> listeners;
    private final DefaultSettingsStore settings;

    public final boolean isDayMode() {
        return !this.settings.getBoolean(RegistryKeys.NIGHT_VISION);
    }

    public PreferenceStore(DefaultSettingsStore settings) {
        this.settings = settings;
        this.listeners = new ArrayList();
    }

    public void init() {
    }

    public void setDayTime(boolean isDayTime, boolean userInvoked) {
        boolean changed = false;
        ClientEventLogger.getInstance().log(LogCategory.DAYLIGHT, "Manager", "setDayTime(isDayTime=%b, manualChange=%b)", Boolean.valueOf(isDayTime), Boolean.valueOf(userInvoked));
        long now = System.currentTimeMillis();
        boolean autoActive = this.settings.getBoolean(RegistryKeys.DAY_NIGHT_SWITCHING);
        boolean currentIsDay = isDayMode();
        // 43200000 ms is 12 hours; the timestamp starts at 0, so automatic requests pass until the
        // user switches manually, and one hour after a manual switch an automatic request is
        // ignored.
        if ((autoActive && now - this.lastSwitchTime > 43200000) || userInvoked) {
            changed = true;
        }
        if (changed && currentIsDay != isDayTime) {
            this.settings.putBoolean(RegistryKeys.NIGHT_VISION, !isDayTime);
            // Listeners run on the calling thread, in the order they were added.
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((DaytimeListener) it.next()).setDaytime(isDayTime);
            }
        }
        // A user call records its time; an automatic call that agrees with the mode read before
        // any change clears the timestamp, lifting the 12-hour hold, while a blocked or applied
        // automatic change leaves it as it was.
        if (userInvoked) {
            this.lastSwitchTime = now;
        } else if (currentIsDay == isDayTime) {
            this.lastSwitchTime = 0;
        }
    }

    public final void addListener(DaytimeListener daytimeListener) {
        // Duplicates, judged by equals, are ignored, so each listener is notified once per change.
        if (!this.listeners.contains(daytimeListener)) {
            this.listeners.add(daytimeListener);
        }
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public static PreferenceStore create(Context context, DefaultSettingsStore settings, LightPredictionManager predictionManager) {
        boolean sensorUsed = false;
        SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
        // Sensor type 5 is the light sensor constant; without one, or outside debug mode, the
        // plain store is created.
        if (DebugFlags.debugMode && sensorManager.getDefaultSensor(5) != null) {
            sensorUsed = true;
        }
        ClientEventLogger.getInstance().log(LogCategory.DAYLIGHT, PreferenceStore.class.getSimpleName(), "creating %s as DayNightTimeManager", sensorUsed ? DaylightSensorService.class.getSimpleName() : PreferenceStore.class.getSimpleName());
        return sensorUsed ? new DaylightSensorService(context, settings, predictionManager) : new PreferenceStore(settings);
    }
}
