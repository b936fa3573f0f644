/*
 * Holds one lane marker style: an id, a width, and a ratio that is always 0.5.
 */
package com.welrira.ui;

import java.util.ArrayList;
import java.util.List;

public final class LaneMarker {
	public final int id;
	public final float ratio;
	public final float width;
	
	public LaneMarker(int id, float width) {
		this.id = id;
		this.ratio = 0.5f;
		this.width = width;
	}

	/**
	 * Always reads exactly the first seven ids, and each marker gets width 1.0. Fewer than seven
	 * ids throw ArrayIndexOutOfBoundsException, and any extra ids are ignored.
	 */
	public static List<LaneMarker> fromIds(int... ids) {
		List<LaneMarker> res = new ArrayList<LaneMarker>(7);
		for (int i = 0; i < 7; i++) {
			res.add(new LaneMarker(ids[i], 1.0f));
		}
		return res;
	}
}
