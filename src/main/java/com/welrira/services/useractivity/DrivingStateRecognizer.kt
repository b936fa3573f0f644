/*
 * Lets callers register listeners for activity changes and ask whether the user is not driving or
 * the state is unknown.
 */
package com.welrira.services.useractivity

/**
 * Shared view of a recognizer; addListener ignores duplicates.
 */
interface DrivingStateRecognizer {
    fun addListener(listener: ActivityListener)
    fun isNotDriving(): Boolean
    fun isUnknown(): Boolean
}
