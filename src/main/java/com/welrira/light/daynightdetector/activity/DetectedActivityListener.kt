/*
 * Callback that receives the most probable activity from DayNightActivityReceiver.
 */
package com.welrira.light.daynightdetector.activity

import com.google.android.gms.location.DetectedActivity

internal interface DetectedActivityListener {
	fun onActivityDetected(detectedActivity: DetectedActivity)
}
