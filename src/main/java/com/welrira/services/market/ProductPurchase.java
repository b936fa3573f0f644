/*
 * Parses the store's purchase JSON into fields, keeping the raw JSON and its signature, which
 * BillingHelper verifies separately.
 */
package com.welrira.services.market;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed purchase data (originalJson) with its signature,
 * and the fields read from that data.
 */
public final class ProductPurchase {

	public final String itemType;
	public final String orderId;
	public final String packageName;
	public final String sku;
	public final long purchaseTime;
	public final int purchaseState;
	public final String developerPayload;
	public final String purchaseToken;
	public final String originalJson;
	public final String signature;

	public ProductPurchase(String itemType, String originalJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = originalJson;
		// Only malformed JSON throws. Missing fields default through the opt methods to empty
		// strings or 0.
		JSONObject o = new JSONObject(originalJson);
		this.orderId = o.optString("orderId");
		this.packageName = o.optString("packageName");
		this.sku = o.optString("productId");
		this.purchaseTime = o.optLong("purchaseTime");
		this.purchaseState = o.optInt("purchaseState");
		this.developerPayload = o.optString("developerPayload");
		// The "token" key wins, and "purchaseToken" is the fallback.
		this.purchaseToken = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	@Override
	public final String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
