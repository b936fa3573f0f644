/*
 * Classifies the user as driving or not from the mean speed of the last few location fixes, and
 * tells registered ActivityListeners about each state change. onLocationUpdate adds each fix to a
 * bounded history, sets DRIVING while the mean reaches the threshold, and sets NOT_DRIVING after
 * fifteen minutes without a driving-level mean; onTimeoutCheck moves a stale state to UNKNOWN.
 * setState is where callbacks and logging happen. The state, history and timestamp are shared
 * between these paths, and the location and state-change methods are synchronized on the instance.
 */
package com.welrira.services.useractivity

import com.welrira.net.protocol.objects.LocationInfo
import com.welrira.services.core.logs.ClientEventLogger
import com.welrira.services.core.logs.LogCategory
import com.welrira.services.location.LocationUpdateListener
import java.text.DateFormat
import java.util.LinkedList

class GpsBasedActivityRecognizer : LocationUpdateListener, DrivingStateRecognizer {

    companion object {

        private const val HISTORY_LIMIT = 5
        /**
         * Compared with the mean of speedKmh() values, so this is in km/h.
         */
        private const val AVG_SPEED_TRESHOLD = 12.0

        private enum class State {
            DRIVING,
            NOT_DRIVING,
            UNKNOWN
        }
    }

    private val locationHistory = LinkedList<LocationInfo>()
    private val listeners = mutableListOf<ActivityListener>()
    private var state = State.UNKNOWN

    /**
     * Stays -1 until the first driving-level mean, so isUnknown is true and neither fifteen-minute
     * check can fire before driving has been seen once. It is volatile because onTimeoutCheck
     * reads it without holding the lock.
     */
    @Volatile
    private var previousDrivingTimestamp = -1L

    override fun addListener(listener: ActivityListener) {
        if (!listeners.contains(listener)) this.listeners.add(listener)
    }

    override fun isNotDriving(): Boolean = state == State.NOT_DRIVING
    override fun isUnknown(): Boolean = state == State.UNKNOWN || previousDrivingTimestamp < 0

    @Synchronized
    override fun onLocationUpdate(locationAcquired: Boolean, lastLocation: LocationInfo?, averageSpeedInMeterPerSec: Float) {

        lastLocation?.let {
            addLocation(locationHistory, it)
        }

        val now = System.currentTimeMillis()
        when {
            // With an empty history, average() gives NaN and NaN >= 12.0 is false, so a null first
            // fix changes nothing.
            averageSpeed(locationHistory) >= AVG_SPEED_TRESHOLD -> {
                previousDrivingTimestamp = now
                setState(State.DRIVING)
            }
            // no driving speed seen for 15 minutes
            !isUnknown() && now - previousDrivingTimestamp > 15 * 60 * 1000 -> setState(State.NOT_DRIVING)
        }
    }

    override fun onTimeoutCheck() {
        val now = System.currentTimeMillis()
        // Uses the same fifteen-minute condition as onLocationUpdate, so whichever check runs
        // first decides between NOT_DRIVING and UNKNOWN. Once the state is UNKNOWN, isUnknown
        // stops both checks until driving is seen again.
        if (!isUnknown() && now - previousDrivingTimestamp > 15 * 60 * 1000) {
            setState(State.UNKNOWN)
        }
    }


    @Synchronized
    private fun setState(newState: State) {
        val oldState = state
        if (newState != oldState) {
            this.state = newState
            when {
                // Only NOT_DRIVING reached from DRIVING counts as finished driving. Reaching
                // UNKNOWN goes to onOtherActivity.
                state == State.NOT_DRIVING && oldState == State.DRIVING -> notifyDrivingFinished()
                state == State.DRIVING -> notifyDrivingMightStart()
                else -> notifyOtherState()
            }
        }
    }

    @Synchronized
    private fun notifyOtherState() {
        listeners.forEach { it.onOtherActivity() }
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "GpsBasedActivityRecognizer", "On something other happened %s", describeState())
    }

    @Synchronized
    private fun notifyDrivingFinished() {
        listeners.forEach { it.onDrivingFinished() }
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "GpsBasedActivityRecognizer", "On driving finished occurred %s", describeState())
    }

    @Synchronized
    private fun notifyDrivingMightStart() {
        listeners.forEach { it.onDrivingMightStart() }
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "GpsBasedActivityRecognizer", "On driving might started %s", describeState())
    }


    @Synchronized
    private fun describeState() =
            "previousDrivingTimestamp=${DateFormat.getDateTimeInstance().format(previousDrivingTimestamp)};\n" +
                    "queueSize=${locationHistory.size}, avgSpeed=${averageSpeed(locationHistory)}"


    @Synchronized
    private fun averageSpeed(locationInfos: LinkedList<LocationInfo>) = locationInfos.map { it.speedKmh() }.average()

    // keeps at most HISTORY_LIMIT newest locations
    @Synchronized
    private fun addLocation(locationHistory: LinkedList<LocationInfo>, location: LocationInfo) {
        // At the limit, the range 0..0 removes one entry. For example, a size of 5 becomes 4 and
        // then 5 again after the add.
        if (locationHistory.size >= HISTORY_LIMIT) {
            (0..locationHistory.size - HISTORY_LIMIT).forEach { locationHistory.removeAt(0) }
        }
        locationHistory.add(location)
    }
}
