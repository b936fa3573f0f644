package com.welrira.services.useractivity

/**
 * Receives driving-state changes from a DrivingStateRecognizer.
 */
interface ActivityListener {
    fun onDrivingFinished()
    fun onOtherActivity()
    fun onDrivingMightStart()

    companion object
}
