/*
 * Sensor listener wrapper that holds its target only weakly, so registering the wrapper does not
 * keep the target reachable. Each callback forwards only while the target is still alive; once it
 * is collected, events are dropped silently.
 */
package com.welrira.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.lang.ref.WeakReference;

/**
 * Forwards sensor events to a weakly referenced listener.
 */
@SuppressWarnings("ALL") public final class WeakSensorListener implements SensorEventListener {

    private final WeakReference<SensorEventListener> listenerRef;

    public WeakSensorListener(SensorEventListener listener) {
        listenerRef = new WeakReference<SensorEventListener>(listener);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Read once into a local so the target cannot be cleared between the null check and the
        // call.
        final SensorEventListener l = listenerRef.get();
        if (l != null) {
            l.onAccuracyChanged(sensor, accuracy);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final SensorEventListener l = listenerRef.get();
        if (l != null) {
            l.onSensorChanged(event);
        }
    }

}
