/*
 * Pairs an activity id with a confidence value and converts between these pairs and property bags.
 * parseAll turns an array of bags into entries through the private bag constructor, and toBag
 * writes both fields back under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Activity id with its confidence, both boxed so either can be absent when built directly.
 */
public final class DetectedActivityEntry implements PropertyBagProvider {

	public final Integer activityId;
	public final Integer confidence;

	public DetectedActivityEntry(Integer activityId, Integer confidence) {
		this.activityId = activityId;
		this.confidence = confidence;
	}

	private DetectedActivityEntry(PropertyBag bag) {
		// getInt's result is boxed into Integer here.
		this.activityId = bag.getInt("activity.id");
		this.confidence = bag.getInt("confidence");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		// putObject takes the boxed values, so a null field is passed through as null and is never
		// unboxed.
		bag.putObject("activity.id", this.activityId);
		bag.putObject("confidence", this.confidence);

		return bag;
	}

	/**
	 * A null input array gives null, not an empty array. Every element of a non-null array is
	 * parsed.
	 */
	public static DetectedActivityEntry[] parseAll(PropertyBag[] bags) {
		if (bags == null) {
			return null;
		}

		DetectedActivityEntry[] result = new DetectedActivityEntry[bags.length];

		// The output keeps the input's order and length; for example, three bags give a
		// three-element array in which entry i is built from bags[i].
		for (int i = 0; i < bags.length; i++) {
			result[i] = new DetectedActivityEntry(bags[i]);
		}

		return result;
	}

	@Override
	public final String toString() {
		return "DetectedActivity [activityId=" + activityId + ", confidence=" + confidence + "]";
	}
}
