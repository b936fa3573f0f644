/*
 * Holds an ordered, fixed array of waypoints. It can be built from a collection, from an array, or
 * from a bag list under "waypoints", and it is written back under the same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

import java.util.Collection;

public final class PointArray extends FixedArrayCollection<Waypoint> {

	public PointArray(Collection<Waypoint> items) {
		// Sizing the target array to the collection lets toArray fill it directly, in the
		// collection's iteration order.
		this(items.toArray(new Waypoint[items.size()]));
	}

	public PointArray(Waypoint[] items) {
		super(items);
	}

	public PointArray(PropertyBag bag) {
		this(parseWaypoints(bag.getBags("waypoints")));
	}

	private static Waypoint[] parseWaypoints(PropertyBag[] bags) {
		Waypoint[] result = new Waypoint[bags.length];

		for (int i = 0; i < bags.length; i++)
			result[i] = new Waypoint(bags[i]);

		return result;
	}

	@Override
	public final PropertyBag toBag() {
		return writeItems(new PropertyBag(), "waypoints");
	}

	/**
	 * Matches waypoints pairwise by position. The arrays must have equal length, and intersect
	 * must return non-null at every index. A null p2 gives false. The same waypoints in another
	 * order count as different.
	 */
	public static boolean equalWaypoints(PointArray p1, PointArray p2) {
		if(p2 == null) {
			return false;
		}
		if(p1.items.length != p2.items.length) {
			return false;
		}

		int n = p1.items.length;
		for(int i=0; i<n; i++) {
			if(p1.items[i].intersect(p2.items[i]) == null) {
				return false;
			}
		}
		return true;
	}
}
