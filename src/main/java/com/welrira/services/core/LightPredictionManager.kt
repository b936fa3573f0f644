/*
 * Holds the day/night prediction models as RouteStore state, restored from a property bag at
 * construction and replaced when the models change.
 */
package com.welrira.services.core

import com.welrira.light.daynightdetector.model.PredictionModels
import com.welrira.light.daynightdetector.model.PredictionModelsListener
import com.welrira.model.storage.PropertyBag

internal class LightPredictionManager(listener: RouteStore.StoreListener, state: PropertyBag) : RouteStore(listener),
    PredictionModelsListener {

    // Restored only when both the day and the night model are stored
    var detector: PredictionModels? =
        if (state.bag.containsKey(PredictionModels.ModelStorageKeys.dayKey) && state.bag.containsKey(
                PredictionModels.ModelStorageKeys.nightKey
            )
        )
            PredictionModels(state.bag)
        else
            null

    /**
     * A null model clears the stored state without notifying anyone; only non-null models trigger
     * notifyChanged.
     */
    override fun onModelsChanged(models: PredictionModels?) {
        detector = models

        if (detector != null)
            notifyChanged()
    }

    override fun currentState() = detector
}
