/*
 * Orders DetectedActivities newest timestamp first. Any other element type throws
 * ClassCastException at the cast.
 */
package com.welrira.services.useractivity.movementdetection

import com.welrira.net.protocol.objects.DetectedActivities

class DetectedActivityComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as DetectedActivities).timestamp,
            (o1 as DetectedActivities).timestamp
        )
    }
}
