package com.welrira.services.useractivity

/**
 * Receives driving-state changes from an ActivityRecognizer2.
 */
interface ActivityListener {
    fun onDrivingFinished()
    fun onOtherActivity()
    fun onDrivingMightStart()

    companion object
}
