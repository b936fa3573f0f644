/*
 * Receives activity recognition broadcasts through one shared instance and forwards the most
 * probable detected activity to the listener set on it. Broadcasts that carry no recognition
 * result are ignored, and so are broadcasts that arrive while no listener is set.
 */
package com.welrira.light.daynightdetector.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity

internal class DayNightActivityReceiver : BroadcastReceiver() {
	@JvmField
	var listener: DetectedActivityListener? = null

	override fun onReceive(context: Context?, intent: Intent?) {
		val result = ActivityRecognitionResult.extractResult(intent)
		if (listener != null && result != null) {
			val mostProbableActivity: DetectedActivity = result.mostProbableActivity
			listener!!.onActivityDetected(mostProbableActivity)
		}
	}

	companion object {
		@JvmStatic
		val instance: DayNightActivityReceiver = DayNightActivityReceiver()
	}
}
