/*
 * Holds a text, split and merge index arrays, junction records and an optional quality, read from
 * a PropertyBag and written back under the same keys. Junctions are built through
 * RouteSplitMerge.fromArray. toBag also writes the first split and first merge index under
 * singular keys that the constructor does not read.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Arrays;

public final class LiveTrip implements PropertyBagProvider {
	public final String text;
	public final int[] splitLocationsIdxs;
	public final int[] mergeLocationsIdxs;
	public final RouteSplitMerge[] liveTripJunctions;
	public final Double quality;

	public LiveTrip(PropertyBag bag) {
		this.text = bag.getString("text");
		this.splitLocationsIdxs = bag.getInts("split.locations.idxs");
		this.mergeLocationsIdxs = bag.getInts("merge.locations.idxs");
		this.liveTripJunctions = RouteSplitMerge.fromArray(bag.getBags("live.trip.junctions"));
		this.quality = bag.getDouble("quality");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("text", this.text);
		// firstIndex supplies the first element of each array or null, so split indexes {4, 9} put
		// 4 under this key.
		bag.putObject("split.location.idx", firstIndex(splitLocationsIdxs));
		bag.putObject("merge.location.idx", firstIndex(mergeLocationsIdxs));
		bag.putObject("split.locations.idxs", this.splitLocationsIdxs);
		bag.putObject("merge.locations.idxs", this.mergeLocationsIdxs);
		bag.putBags("live.trip.junctions", this.liveTripJunctions);
		bag.putObject("quality", quality);
		return bag;
	}

	/**
	 * A null or empty array gives null rather than a default index.
	 */
	private static Integer firstIndex(int[] indexes) {
		return indexes != null && indexes.length > 0 ? indexes[0] : null;
	}

	@Override
	public final String toString() {
		// The labels here differ from the bag keys, so this text is not a storage format.
		StringBuilder stringBuilder = new StringBuilder("LiveTripProperties{");
		stringBuilder.append("text='").append(text).append('\'');
		stringBuilder.append(", splitLocationsIndices=").append(Arrays.toString(splitLocationsIdxs));
		stringBuilder.append(", mergeLocationsIndices=").append(Arrays.toString(mergeLocationsIdxs));
		stringBuilder.append(", liveTripRelations=").append(Arrays.toString(liveTripJunctions));
		stringBuilder.append(", quality=").append(quality);
		stringBuilder.append('}');
		return stringBuilder.toString();
	}
}
