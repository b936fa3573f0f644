/*
 * Callback for a change of prediction models; the models may be null.
 */
package com.welrira.light.daynightdetector.model

interface PredictionModelsListener {
	fun onModelsChanged(models: PredictionModels?)
}
