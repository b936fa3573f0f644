/*
 * Maps raw activity ids to coarse movement types and declares detectMovement for whole sample
 * lists. fromActivityId scans the types in declaration order and returns UNKNOWN for unlisted ids
 * such as -1.
 */
package com.welrira.services.useractivity.movementdetection

import com.welrira.net.protocol.objects.DetectedActivities

interface IMovementDetector {
    enum class MovementType(val ids: List<Int>) {
        ON_FOOT(intArrayOf(2, 7, 8).toList()),
        DRIVING(intArrayOf(0).toList()),
        CYCLING(intArrayOf(1).toList()),
        OTHER(
            intArrayOf(3, 4, 5).toList()
        ),
        /**
         * Has no ids, so UNKNOWN is only reached through the fallback.
         */
        UNKNOWN(emptyList());

        companion object {
            fun fromActivityId(activityId: Int): MovementType {
                return MovementType.values().firstOrNull { it.ids.contains(activityId) }
                    ?: UNKNOWN
            }
        }
    }

    fun detectMovement(activities: List<DetectedActivities>): MovementType

    companion object
}
