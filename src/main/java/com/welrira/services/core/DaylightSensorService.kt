/*
 * Turns ambient light sensor readings into day/night decisions pushed to PreferenceStore. The
 * sensor callback stores raw readings. A one-second task on one background thread moves a smoothed
 * value toward them and feeds it to the detector once the two agree. clearListeners stops the
 * timer and sensor and saves any forced day value for the next detector.
 */
package com.welrira.services.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.welrira.light.daynightdetector.ActivityDetector
import com.welrira.light.daynightdetector.activity.DayNightActivityReceiver
import com.welrira.services.core.logs.ClientEventLogger
import com.welrira.services.core.logs.EventLogger
import com.welrira.services.core.logs.LogCategory
import com.welrira.settings.DefaultSettingsStore
import com.welrira.settings.RegistryKeys
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max

internal open class DaylightSensorService(
    private val context: Context,
    settingsStore: DefaultSettingsStore,
    predictionManager: LightPredictionManager
) : PreferenceStore(settingsStore), SensorEventListener {

    private val log: EventLogger = ClientEventLogger.getInstance()
    var detector = ActivityDetector(settingsStore.getBoolean(RegistryKeys.PREVIOUS_IS_DAY_VALUE), ClientEventLogger.getInstance())
    private val executor = Executors.newSingleThreadScheduledExecutor()

    /**
     * Positive infinity means no reading yet, so the timer does nothing until the first sensor
     * event.
     */
    @Volatile
    private var lightIntensity = Float.POSITIVE_INFINITY

    @Volatile
    private var smoothedIntensity = lightIntensity

    init {
        detector.attach(predictionManager, predictionManager.detector)
        // Once a second: record the smoothed value when it has settled, otherwise move it towards the last reading
        executor.scheduleAtFixedRate({
            if (!lightIntensity.isInfinite()) {
                if ((abs(lightIntensity - smoothedIntensity)) <= 0.001f)
                    detector.feed(System.currentTimeMillis(), smoothedIntensity)
                else {
                    // For non-negative readings alpha lies between 0.5 and 1: reading 100 with
                    // smoothed 20 gives 120/2/100 = 0.6, so smoothed becomes 20 + 80 × 0.6 = 68.
                    val alpha = (lightIntensity + smoothedIntensity) / 2 / max(smoothedIntensity, lightIntensity)
                    smoothedIntensity = smooth(lightIntensity, smoothedIntensity, max(.4f, alpha))
                    updateDaylight()
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS)
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).run {
            // Without a light sensor no listener is registered, and the timer never feeds the
            // detector.
            getDefaultSensor(Sensor.TYPE_LIGHT)?.let { registerListener(this@DaylightSensorService, it, SensorManager.SENSOR_DELAY_UI) }
        }
    }

    /**
     * An infinite predicted value, as before the first reading, is replaced by current outright.
     */
    private fun smooth(current: Float, predicted: Float, alpha: Float) =
        if (!predicted.isInfinite()) predicted + (current - predicted) * alpha else current

    override fun onSensorChanged(event: SensorEvent) {
        lightIntensity = event.values[0]
        smoothedIntensity = smooth(lightIntensity, smoothedIntensity, .15f)
        detector.feed(System.currentTimeMillis(), lightIntensity)
        updateDaylight()
    }

    private fun updateDaylight() {
        // A null prediction leaves the state unchanged; super.setDayTime skips the override, so
        // forcedDay is not touched.
        val b = detector.predict(smoothedIntensity)
        log.log(
            LogCategory.DAYLIGHT,
            DaylightSensorService::class.java.simpleName, "isDayTime = %s", b
        )

        if (b == true)
            super.setDayTime(true, false)
        else if (b != null)
            super.setDayTime(false, false)
    }

    /**
     * Only user-invoked changes become the detector's forced day value.
     */
    final override fun setDayTime(dayTime: Boolean, userInvoked: Boolean) {

        if (userInvoked)
            detector.forcedDay = dayTime

        super.setDayTime(dayTime, userInvoked)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    final override fun clearListeners() {
        super.clearListeners()
        executor.shutdown()
        val favPrefs = DefaultSettingsStore(context)
        // Saved under the key the constructor reads to seed the next detector.
        detector.forcedDay?.let { favPrefs.putBoolean(RegistryKeys.PREVIOUS_IS_DAY_VALUE, it) }
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        detector.reset()
    }

    final override fun init() {
        super.init()
        DayNightActivityReceiver.instance.listener = detector
    }

    fun restoreFrom(file: File) =
        detector.loadFromFile(file)
}
