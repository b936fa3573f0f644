/*
 * Keeps a five-minute window of activity samples in the ActivityBuffer base and asks the
 * IMovementDetector for a movement type after each add. The stored type answers isNotDriving and
 * isUnknown. Listeners get only onDrivingFinished, once each, when the type leaves DRIVING.
 */
package com.welrira.services.useractivity

import android.content.Context
import com.welrira.net.protocol.objects.DetectedActivities
import com.welrira.services.useractivity.movementdetection.IMovementDetector

open class MovementActivityRecognizer(context: Context, private val movementDetector: IMovementDetector) : ActivityBuffer(context), DrivingStateRecognizer {

    private val listeners = mutableListOf<ActivityListener>()
    @Volatile
    private var movementType = IMovementDetector.MovementType.UNKNOWN

    override fun addListener(listener: ActivityListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun isNotDriving(): Boolean = movementType == IMovementDetector.MovementType.OTHER
    override fun isUnknown(): Boolean = movementType == IMovementDetector.MovementType.UNKNOWN

    /**
     * Old samples are pruned before the new one is added, so the detector never sees entries older
     * than five minutes by wall-clock time.
     */
    @Synchronized
    public override fun add(detectedActivities: DetectedActivities) {
        val now = System.currentTimeMillis()
        // drop entries older than 5 minutes
        activities
                .filter { now - it.timestamp.time <= 5 * 60 * 1000 }
                .let {
                    activities.clear()
                    activities.addAll(it)
                }

        super.add(detectedActivities)
        updateMovementType()
    }

    /**
     * Not synchronized itself, but it is only called from the synchronized add.
     */
    private fun updateMovementType() {
        val currentMovement = this.movementType
        val detectedMovement = this.movementDetector.detectMovement(this.activities)
        if (detectedMovement != currentMovement) {
            for (listener: ActivityListener in listeners) {
                // Skips every listener unless the move is DRIVING to something else. Entering
                // DRIVING notifies nobody.
                if (currentMovement != IMovementDetector.MovementType.DRIVING || detectedMovement == IMovementDetector.MovementType.DRIVING) continue
                listener.onDrivingFinished()
            }
        }
        // Stored even when unchanged, because the detector may return its remembered type.
        movementType = detectedMovement
    }

}
