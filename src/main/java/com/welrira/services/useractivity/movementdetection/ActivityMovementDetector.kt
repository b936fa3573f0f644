/*
 * Turns activity samples into one movement type with hysteresis, remembering the last accepted
 * type across calls. Samples are sorted newest first and kept only if some entry clears a
 * confidence bar. The newest sample's highest-confidence entry is the candidate. A move to OTHER
 * needs every sample's dominant entry to be OTHER. Other moves need enough votes from the newest
 * ten confident samples.
 */
package com.welrira.services.useractivity.movementdetection

import com.welrira.net.protocol.objects.DetectedActivities
import com.welrira.net.protocol.objects.DetectedActivityEntry

class ActivityMovementDetector : IMovementDetector {

    @Volatile
    private var currentMovementType: IMovementDetector.MovementType = IMovementDetector.MovementType.UNKNOWN

    override fun detectMovement(detectedActivities: List<DetectedActivities>): IMovementDetector.MovementType {
        // newest first, only samples containing a confidently detected activity
        val dominantActivities = detectedActivities
                .sortedWith(DetectedActivityComparator())
                .filter { activitiesWithHighConfidenceFilter(it) }

        if (dominantActivities.isEmpty()) {
            // If no sample is confident, the previous type is kept.
            return currentMovementType
        }

        val detectedMovementType = findDominantActivity(dominantActivities.first()).let {
            // A sample with no entries gives id -1, which maps to UNKNOWN.
            IMovementDetector.MovementType.fromActivityId(it?.activityId ?: -1)
        }

        if (detectedMovementType == currentMovementType) {
            currentMovementType = detectedMovementType
            return detectedMovementType
        }

        // the newest sample counts once, up to nine older samples add their votes
        val activitiesCount = toDominantActivities(dominantActivities.subList(1, dominantActivities.size.let { if (it < 10) it else 10 }))
                .map { IMovementDetector.MovementType.fromActivityId(it.activityId) }
                .fold(1) { acc: Int, i: IMovementDetector.MovementType -> if (i == detectedMovementType) acc + 1 else acc }

        // Checks all samples, including unconfident and unsorted ones, but skips samples with no
        // entries.
        if (detectedMovementType == IMovementDetector.MovementType.OTHER && currentMovementType != IMovementDetector.MovementType.OTHER) {
            currentMovementType = inferOtherMovement(detectedActivities)
            return currentMovementType
        }

        val minActivitiesCount = when {
            detectedMovementType == IMovementDetector.MovementType.OTHER && currentMovementType != IMovementDetector.MovementType.OTHER -> 6
            detectedMovementType != IMovementDetector.MovementType.OTHER && (currentMovementType == IMovementDetector.MovementType.OTHER || currentMovementType == IMovementDetector.MovementType.UNKNOWN) -> 2
            else -> 3
        }

        // Doubles the minimum, giving 4 or 6. Votes are capped at 10, so switching from UNKNOWN or
        // OTHER needs the newest sample plus at least 4 agreeing older ones. Any other switch
        // needs the newest sample plus 6.
        val minimalNeededActivies = minActivitiesCount * 10 / 5
        if (activitiesCount > minimalNeededActivies) {
            currentMovementType = detectedMovementType
        }

        return currentMovementType
    }

    // OTHER activities need a higher confidence than the rest
    private fun activitiesWithHighConfidenceFilter(it: DetectedActivities): Boolean {
        return it.any { activity ->
            val minimalConfidence = if (IMovementDetector.MovementType.fromActivityId(activity.activityId) == IMovementDetector.MovementType.OTHER) {
                90
            } else {
                80
            }
            // The comparison is strict, so a confidence of exactly 80 or 90 fails.
            activity.confidence > minimalConfidence
        }
    }


    private fun inferOtherMovement(activities: List<DetectedActivities>): IMovementDetector.MovementType {
        return toDominantActivities(activities)
                .let {
                    val isInfered = it.all { activity -> IMovementDetector.MovementType.fromActivityId(activity.activityId) == IMovementDetector.MovementType.OTHER }
                    if (isInfered) IMovementDetector.MovementType.OTHER
                    else currentMovementType
                }
    }


    private companion object {
        private fun toDominantActivities(activities: List<DetectedActivities>): List<DetectedActivityEntry> {
            return activities
                    .mapNotNull { findDominantActivity(it) }
        }

        private fun findDominantActivity(activities: DetectedActivities): DetectedActivityEntry? {
            // Returns null for an empty sample. On tied confidences, the first entry wins.
            val x = activities.maxByOrNull { it.confidence }
            return x
        }
    }
}
