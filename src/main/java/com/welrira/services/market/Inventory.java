/*
 * Owned purchases keyed by sku. Only package code can create an inventory or add to it, and a
 * later purchase with the same sku replaces the earlier one.
 */
package com.welrira.services.market;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store lists as owned, by SKU.
 */
public final class Inventory {

	public final Map<String, ProductPurchase> purchases = new HashMap<String, ProductPurchase>();

	Inventory() {
	}

	public final ProductPurchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	final void addPurchase(ProductPurchase purchase) {
		purchases.put(purchase.sku, purchase);
	}
}
