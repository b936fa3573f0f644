/*
 * Fixed collection of route types parsed from the "route.types" bag list and written back under
 * that key, with a shared empty instance and a lookup by numeric identifier.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class RouteTypes extends FixedArrayCollection<RouteType> {

	/**
	 * Shared zero-length instance built through the private no-argument constructor.
	 */
	public final static RouteTypes EMPTY = new RouteTypes();

	private RouteTypes() {
		this(new RouteType[0]);
	}

	private RouteTypes(RouteType[] items) {
		super(items);
	}

	public RouteTypes(PropertyBag bag) {
		this(parseRouteTypes(bag.getBags("route.types")));
	}

	public static RouteTypes fromStorage(BagHolder bagHolder) {
		return bagHolder != null ? new RouteTypes(bagHolder.getBag()) : null;
	}
	
	private static RouteType[] parseRouteTypes(PropertyBag[] bags) {
		final RouteType[] result = new RouteType[bags.length];
		for(int i = 0; i < result.length; i++)
			result[i] = new RouteType(bags[i]);
		return result;
	}

	@Override
	public final PropertyBag toBag() {
		return writeItems(new PropertyBag(), "route.types");
	}

	/**
	 * Linear scan returning the first route type whose identifier matches; a null argument or no
	 * match gives null. Example: with ids 3, 5, 5 and argument 5 it returns the second entry.
	 */
	public final RouteType findById(Integer identifier) {
		if (identifier != null) {
			int routeTypeId = identifier.intValue();
			for (final RouteType routeType : this) {
				if (routeType.identifier == routeTypeId) {
					return routeType;
				}
			}
		}
		return null;
	}

}
