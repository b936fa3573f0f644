package com.welrira.ui.model;

import com.welrira.datamodel.maps.compact.CompactMap;

public final class MapModel extends InfoModel {
	public boolean ready;
	public CompactMap map;
	private boolean hasMap;

	public final void setMap(CompactMap map) {
		this.map = map;
		// A map counts as present only if its ids are non-null.
		this.hasMap = map != null && map.ids != null;
		this.notifyObservers();
	}

	/**
	 * The map reference is kept. Only the flag is reset.
	 */
	public final void clear() {
		this.hasMap = false;
		this.notifyObservers();
	}
}
