/*
 * Holds the properties of a live trip: an array of RouteSplitMerge relations and a nullable
 * quality score. It is read from a property bag in the constructor and written back to one by
 * toBag, using the same two keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

import java.util.Arrays;

public final class BaseTripProperties implements PropertyBagProvider {

	public final RouteSplitMerge[] liveTripRelations;
	public final Double quality;

	public BaseTripProperties(PropertyBag bag) {
		// The field is named liveTripRelations, but the bag key is "live.trip.junctions". Reading
		// and writing must both use that key so the values survive a round trip.
		this.liveTripRelations = RouteSplitMerge.fromArray(bag.getBags("live.trip.junctions"));
		this.quality = bag.getDouble("quality");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		bag.putBags("live.trip.junctions", liveTripRelations);
		// Quality is a boxed Double, so it goes through putObject rather than a typed put.
		bag.putObject("quality", quality);

		return bag;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder("BaseTripProperties{");
		sb.append("liveTripRelations=").append(Arrays.toString(liveTripRelations));
		sb.append(", quality=").append(quality);
		sb.append('}');
		return sb.toString();
	}
}
