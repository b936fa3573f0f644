/*
 * Turns sensor events into the overlay's azimuth, roll and vertical offset, and writes them into
 * the AugmentedRealityView held by OverlayState. Type 1 and type 2 readings are cached. Each type
 * 3 event takes its heading and derives pitch and roll from the cached pair, and once setLocation
 * has been called it corrects the heading for declination. It then smooths everything and
 * invalidates the view. Pitch and roll pass through ten-sample averages and then, like the
 * heading, through gain steps stored in OverlayState.
 */
package com.welrira.ar;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class OrientationTracker implements SensorEventListener {
    private OverlayState overlayState;
    private float compassHeading;
    private float[] magneticField;
    private float[] gravity;
    private float pitch = 0.0f;
    private float roll = 0.0f;
    private boolean hasGeoField = false;
    private double latitude;
    private double longitude;
    private double altitude;
    private float[] rotationMatrix = new float[16];
    private float[] inclinationMatrix = new float[16];
    private float[] remappedMatrix = new float[16];
    private float[] orientationAngles = new float[4];
    /**
     * Index 1 smooths pitch and index 2 smooths roll.
     */
    MovingAverage[] smoothers = {new MovingAverage(), new MovingAverage(), new MovingAverage()};

    // Average of the last 10 values
    private final class MovingAverage {
        int index;
        float[] values;

        private MovingAverage() {
            this.values = new float[10];
            this.index = 0;
        }

        /**
         * The buffer starts at zero, so early results are pulled toward 0: a first value of 20
         * returns 2. Only after ten calls is the result a plain mean.
         */
        public final float smooth(float newValue) {
            this.values[this.index] = newValue;
            this.index++;
            if (this.index == 10) {
                this.index = 0;
            }
            float sum = 0.0f;
            for (float f : this.values) {
                sum += f;
            }
            return sum / 10.0f;
        }
    }

    public OrientationTracker(OverlayState overlayState) {
        this.overlayState = overlayState;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Type 1 values are kept in magneticField and type 2 values in gravity. getRotationMatrix
        // below takes them as its gravity and geomagnetic arguments respectively.
        if (event.sensor.getType() == 1) {
            if (this.magneticField == null) {
                this.magneticField = new float[3];
            }
            System.arraycopy(event.values, 0, this.magneticField, 0, 3);
        }
        if (event.sensor.getType() == 2) {
            if (this.gravity == null) {
                this.gravity = new float[3];
            }
            System.arraycopy(event.values, 0, this.gravity, 0, 3);
        }
        if (event.sensor.getType() == 3) {
            this.compassHeading = event.values[0];
            // Nothing is updated until both cached arrays exist and getRotationMatrix succeeds.
            if (this.magneticField != null && this.gravity != null && SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.magneticField, this.gravity)) {
                SensorManager.remapCoordinateSystem(this.rotationMatrix, 1, 3, this.remappedMatrix);
                // getOrientation fills azimuth, pitch and roll in radians at indices 0 to 2. Only
                // pitch and roll are used, because the heading comes from the type 3 event.
                SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);
                float currentCompassHeading = this.compassHeading;
                if (this.hasGeoField) {
                    // Correct the magnetic heading to true north
                    float lat = Double.valueOf(this.latitude).floatValue();
                    float lon = Double.valueOf(this.longitude).floatValue();
                    float alt = Double.valueOf(this.altitude).floatValue();
                    // Declination is computed fresh for each event from the stored position and
                    // the current time. Altitude is never assigned here, so it stays 0.
                    GeomagneticField geomagneticField = new GeomagneticField(lat, lon, alt, System.currentTimeMillis());
                    currentCompassHeading += geomagneticField.getDeclination();
                }
                // Radians to degrees
                float newPitch = this.orientationAngles[1] * 57.29578f;
                float newRoll = this.orientationAngles[2] * 57.29578f;
                this.pitch = this.smoothers[1].smooth(newPitch);
                this.roll = this.smoothers[2].smooth(newRoll);
                // Roll leans the heading: a heading of 10 and a roll of 20 give 10 - 22 + 360 =
                // 348 after the modulo.
                float newHeading = ((currentCompassHeading - (1.1f * this.roll)) + 360.0f) % 360.0f;
                OverlayState state = this.overlayState;
                AugmentedRealityView currentView = state.view;
                float originalPitch = this.pitch;
                float actualRoll = this.roll;
                // Tilt state with hysteresis: -1 and 1 when the device is turned sideways
                switch (state.tiltState) {
                    case -1:
                        if (actualRoll >= -30.0f) {
                            state.tiltState = 0;
                            break;
                        }
                        break;
                    case 0:
                        if (actualRoll <= -60.0f) {
                            state.tiltState = -1;
                            actualRoll += 90.0f;
                            break;
                        } else if (actualRoll >= 60.0f) {
                            state.tiltState = 1;
                            actualRoll -= 90.0f;
                            break;
                        } else {
                            state.tiltState = 0;
                            break;
                        }
                    case 1:
                        if (actualRoll <= 30.0f) {
                            state.tiltState = 0;
                            break;
                        }
                        break;
                }
                if (state.tiltState == -1) {
                    actualRoll += 90.0f;
                } else if (state.tiltState == 1) {
                    actualRoll -= 90.0f;
                }
                // A height of 1000 and a pitch of 10 give 660 - 50 = 610. With gain 0.15, an
                // offset of 0 moves to 91.5 on this event.
                float targetOffset = (float) ((currentView.getHeight() * 0.66d) - (5.0f * originalPitch));
                float fractionRoll = actualRoll;
                float fractionRoll2 = fractionRoll - state.smoothedRoll;
                state.smoothedRoll += fractionRoll2 * state.rollGain;
                state.verticalOffset += (targetOffset - state.verticalOffset) * state.verticalGain;
                if (((double) state.smoothedAzimuth) > 330.0d || ((double) state.smoothedAzimuth) < 30.0d) {
                    // Near north: interpolate in a frame shifted by 180 degrees to avoid the 0/360 jump
                    float fractionHeading = (((180.0f + newHeading) % 360.0f) - ((state.smoothedAzimuth + 180.0f) % 360.0f)) * state.azimuthGain;
                    state.smoothedAzimuth = fractionHeading + state.smoothedAzimuth;
                    state.smoothedAzimuth = (state.smoothedAzimuth + 360.0f) % 360.0f;
                } else {
                    state.smoothedAzimuth += (newHeading - state.smoothedAzimuth) * state.azimuthGain;
                }
                AugmentedRealityView view = state.view;
                float roll = state.smoothedRoll;
                float pitchOffset = state.verticalOffset;
                float azimuth2 = state.smoothedAzimuth;
                boolean pointsCentered = false;
                // The toast is shown while the offset lies outside 0 to the view height, and it is
                // cancelled once the offset is back in range. statusToast must be set on the view
                // before events arrive.
                if (0.0f <= pitchOffset && pitchOffset <= view.getHeight()) {
                    pointsCentered = true;
                }
                if (pointsCentered) {
                    view.statusToast.cancel();
                } else {
                    view.statusToast.show();
                }
                // Setting supported here lets onDraw drop its not-supported message once the first
                // rotation succeeds.
                view.supported = true;
                view.pitchOffset = pitchOffset;
                view.roll = roll;
                view.azimuth = azimuth2;
                view.invalidate();
            }
        }
    }

    /**
     * Enables the declination correction from the next type 3 event onward.
     */
    public final void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasGeoField = true;
    }
}
