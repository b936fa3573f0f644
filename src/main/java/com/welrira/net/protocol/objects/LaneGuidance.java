/*
 * Carries an ordered array of Lane objects plus a float breakpoint, building each Lane from its
 * own nested bag and writing the array back under the same lanes key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class LaneGuidance implements CueData {
	public final Lane[] lanes;
	public final float breakpoint;
	
	public LaneGuidance(PropertyBag obj) {
		this.lanes = parseLanes(obj.getBags("lanes"));
		this.breakpoint = obj.getFloat("breakpoint");
	}
	
	private static Lane[] parseLanes(PropertyBag[] bags) {
		Lane[] lanes = new Lane[bags.length];
		for (int i = 0; i < lanes.length; i++) {
			lanes[i] = new Lane(bags[i]);
		}
		return lanes;
	}
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putBags("lanes", this.lanes);
		bag.putFloat("breakpoint", this.breakpoint);
		return bag;
	}
	
	@Override
	public final String toString() {
		final int last = lanes.length - 1;
		if (last == -1) return "[]";
		StringBuffer buffer = new StringBuffer("[");
		// The loop exits through the return once the last lane is added, so two lanes give "[A,
		// B]" with no trailing separator.
		for (int i = 0;; i++) {
			buffer.append(lanes[i]);
			if (i == last) return buffer.append(']').toString();
			buffer.append(", ");
		}
	}
}
