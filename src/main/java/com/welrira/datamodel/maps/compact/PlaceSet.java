/*
 * Extends a categorised landmark store with a short type per place, read and written under
 * "place.types". Places are exposed as lightweight views that hold only an index and read the
 * store's parallel arrays on each call.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.NamedPlace;
import com.welrira.model.storage.PropertyBag;

public final class PlaceSet extends CompactCategorizedLandmarksBase {
	final short[] placeTypes;

	public PlaceSet(PropertyBag bag) {
		super(bag);
		this.placeTypes = bag.getShorts("place.types");
	}

	@Override
	public PropertyBag toBag() {
		final PropertyBag bag = super.toBag();
		bag.putObject("place.types", this.placeTypes);
		return bag;
	}

	@Override
	final Locatable getPlace(int i) {
		return new PlaceView(i);
	}

	private final class PlaceView extends CompactPointBase implements NamedPlace {
		private PlaceView(int i) {
			super(i);
		}

		@Override
		public int getIdentifier() {
			// The stored short is masked to unsigned before the dictionary lookup, so a stored -1
			// selects entry 65535.
			int category = categoryIndexes[index] & 65535;
			return categoryDict[category];
		}

		@Override
		public String getName() {
			return names[index];
		}

		@Override
		public short getRank() {
			return placeTypes[index];
		}

		@Override
		public GeoLocation getPoint() {
			return landmarks.landmarks[index];
		}
	}
}
