/*
 * Holds a fixed array of PublicTransportOrder items, built either directly from an array or from
 * the bags under "public.transport.orders". It is written back under that key through writeItems.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class PublicTransportOrderList extends FixedArrayCollection<PublicTransportOrder> {
	
	public PublicTransportOrderList(PublicTransportOrder[] orders) {
		super(orders);
	}

	private PublicTransportOrderList(PropertyBag bag) {
		this(toOrders(bag.getBags("public.transport.orders")));
	}
	
	/**
	 * Returns null for a null holder; otherwise parses the holder's bag, which is the only way to
	 * reach the private bag constructor.
	 */
	public static PublicTransportOrderList from(BagHolder src) {
		return src != null ? new PublicTransportOrderList(src.getBag()) : null;
	}

	/**
	 * Creates one order per bag, keeping the same order and length; zero bags give an empty list.
	 */
	private static PublicTransportOrder[] toOrders(PropertyBag[] bags) {
		final PublicTransportOrder[] rv = new PublicTransportOrder[bags.length];
		for (int i = 0; i < rv.length; ++i) {
			rv[i] = new PublicTransportOrder(bags[i]);
		}

		return rv;
	}

	@Override
	public PropertyBag toBag() {
		return writeItems(new PropertyBag(), "public.transport.orders");
	}

}
