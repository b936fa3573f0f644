/*
 * Holds the day and night light statistics models and stores them in a PropertyBag under the keys
 * day.model and night.model. The internal constructor reads the same two keys back, so a bag
 * produced by toBag can be passed to it to rebuild both models.
 */
package com.welrira.light.daynightdetector.model

import com.welrira.model.storage.PropertyBag
import com.welrira.net.protocol.objects.LightStatsModel

class PredictionModels(val dayModel: LightStatsModel, val nightModel: LightStatsModel) : PropertyBag.PropertyBagProvider {
	object ModelStorageKeys {
		@JvmStatic
		val dayKey: String = "day.model"
		@JvmStatic
		val nightKey: String = "night.model"
	}

	internal constructor(source: PropertyBag) : this(
		LightStatsModel(source.getBag(ModelStorageKeys.dayKey)),
		LightStatsModel(source.getBag(ModelStorageKeys.nightKey))
	)

	override fun toBag(): PropertyBag {
		val bag = PropertyBag()

		bag.putBag(ModelStorageKeys.dayKey, dayModel)
		bag.putBag(ModelStorageKeys.nightKey, nightModel)
		return bag
	}

	companion object
}
