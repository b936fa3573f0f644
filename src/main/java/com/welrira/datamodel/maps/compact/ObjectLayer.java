/*
 * Presents a WarningList as a CompactPlaces source. size counts the list's items, or zero for a
 * null list, and getPlace wraps the warning at an index in an ObjectEntry whose point is the
 * warning's location and whose proto data is the warning itself.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.ProtoLocatable;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningList;

public final class ObjectLayer extends CompactPlaces {
	public final WarningList objects;

	ObjectLayer(WarningList objects) {
		this.objects = objects;
	}

	/**
	 * Builds a new wrapper on each call; index must be below size(), and a null list has no valid
	 * index.
	 */
	@Override final Locatable getPlace(int index) {
		return new ObjectEntry(index, objects.items[index]);
	}

	@Override final int size() {
		return objects != null
				? objects.items.length
				: 0;
	}

	private static final class ObjectEntry extends CompactPointBase implements ProtoLocatable {
		private Warning data;

		private ObjectEntry(int index, Warning data) {
			super(index);
			this.data = data;
		}

		@Override public final GeoLocation getPoint() {
			return data.location;
		}

		@Override public final Warning getProtoData() {
			return data;
		}
	}
}
