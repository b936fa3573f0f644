/*
 * Collects billing events into one JSON array and serialises them under an android_market key. The
 * add methods append purchase-state and billing-support events, while parseRestoredPurchases both
 * appends events and returns the purchases the restore response marks for consumption. The array
 * only grows, so every event added to an instance ends up in its toJson output.
 */
package com.welrira.services.context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.welrira.services.market.Inventory;
import com.welrira.services.market.ProductPurchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GooglePlayEvents {
	
	private enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED, EXPIRED, CONSUMED;

		/**
		 * Maps a stored state number by enum position, so 0 gives PURCHASED and 4 gives CONSUMED.
		 * Anything outside that range, such as -1 or 7, falls back to CANCELED.
		 */
		public static PurchaseState fromOrdinal(int id) {
			PurchaseState[] purchaseStates = PurchaseState.values();
			return (id >= 0 && id < purchaseStates.length) ? purchaseStates[id] : PurchaseState.CANCELED;
		}
	}
	
	private final JSONArray events = new JSONArray();
	
	/**
	 * Only entries whose event_type is restore are handled; other entries are skipped. Missing
	 * required keys or malformed JSON throw JSONException out of this method, and any events added
	 * before the throw stay in the array.
	 */
	final List<ProductPurchase> parseRestoredPurchases(String restoreResponse, Inventory inventory) throws JSONException {
		List<ProductPurchase> gracePurchases = new ArrayList<>();
		JSONArray responseArray = new JSONArray(restoreResponse);
		
		for (int i = 0; i < responseArray.length(); i++) {
			JSONObject responseObject = responseArray.getJSONObject(i);
			
			if (!"restore".equals(responseObject.optString("event_type"))) {
				continue;
			}
			
			JSONObject idMap = responseObject.getJSONObject("product_id_map");
			
			for (String sku : new ArrayList<>(inventory.purchases.keySet())) {
				// isNull is true for keys that are absent as well as for explicit JSON null, so
				// every local SKU the server did not map gets its current state emitted.
				if (idMap.isNull(sku)) {
					addPurchase(inventory.getPurchase(sku));
				}
			}
			
			Iterator<String> ids = idMap.keys();
			while (ids.hasNext()) {
				String id = ids.next();
				JSONObject data = idMap.getJSONObject(id);
				String orderId = data.getString("order_id");
				String itemType = data.getString("item_type");
				String packageName = data.getString("package_name");
				String purchaseToken = data.getString("purchase_token");
				
				if (!inventory.purchases.containsKey(id)) {
					String sku = data.getString("item_id");
					long purchaseTime = data.getLong("purchase_time");
					// Server ids unknown to the inventory are reported as CANCELED. Because
					// JSONObject.put with a null value removes the key, the payload, signature and
					// original_json fields are left out of that event.
					addPurchaseEvent(packageName, PurchaseState.CANCELED, itemType, sku, orderId, purchaseToken, purchaseTime, null, null, null);
				} else {
					boolean consume = data.getBoolean("product_id_map_consume");
					
					if (consume) {
						ProductPurchase purchase = inventory.getPurchase(id);
						// A purchase is returned only if the consume flag is set and all four
						// identifiers match. A mismatch drops it silently, with no event added.
						if (purchase.orderId.equals(orderId) && purchase.itemType.equals(itemType) && purchase.packageName.equals(packageName) && purchase.purchaseToken.equals(purchaseToken)) {
							gracePurchases.add(purchase);
						}
					}
				}
			}
		}
		
		return gracePurchases;
	}
	
	/**
	 * Emits the current state of every inventory purchase, then one support event each for inapp
	 * (always true) and subs (the given flag). Returns this so calls can be chained.
	 */
	final GooglePlayEvents addBillingSupport(Inventory inventory, boolean subSupported) {
		for (ProductPurchase purchase : new ArrayList<>(inventory.purchases.values())) {
			addPurchase(purchase);
		}
		
		try {
			events.put(new JSONObject()
								.put("event_type", "billing_supported")
								.put("type", "inapp")
								.put("billing_supported", true));
			events.put(new JSONObject()
								.put("event_type", "billing_supported")
								.put("type", "subs")
								.put("billing_supported", subSupported));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		return this;
	}
	
	private void addPurchaseEvent(String packageName, PurchaseState purchaseState, String productType, String sku, String orderId, String purchaseToken, long purchaseTime, String developerPayload, String signature, String originalJson) {
		try {
			events.put(new JSONObject()
								.put("event_type", "purchase_state_change")
								.put("version", "v3")
								.put("package_name", packageName)
								.put("state", purchaseState.name())
								.put("item_id", sku)
								.put("item_type", productType)
								.put("order_id", orderId)
								.put("purchase_token", purchaseToken)
								.put("purchase_time", purchaseTime)
								.put("developer_payload", developerPayload)
								.put("start_id", -1)
								.put("notify_id", new JSONArray())
								.put("signature", signature)
								.put("original_json", originalJson)
			);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	private void addPurchaseStateEvent(ProductPurchase purchase, PurchaseState purchaseState) {
		addPurchaseEvent(purchase.packageName, purchaseState, purchase.itemType, purchase.sku, purchase.orderId, purchase.purchaseToken, purchase.purchaseTime, purchase.developerPayload, purchase.signature, purchase.originalJson);
	}
	
	final void addPurchase(ProductPurchase purchase) {
		addPurchaseStateEvent(purchase, PurchaseState.fromOrdinal(purchase.purchaseState));
	}
	
	final void addConsumedPurchase(ProductPurchase purchase) {
		addPurchaseStateEvent(purchase, PurchaseState.CONSUMED);
	}
	
	final String toJson() {
		// With no events at all, null is returned instead of an empty wrapper object, which lets
		// callers tell that there is nothing to send.
		if (events.length() == 0) {
			return null;
		}
		
		try {
			return new JSONObject()
						   .put("android_market", events)
						   .toString();
		} catch (JSONException e) {
			throw new RuntimeException("Error while creating market JSON from: " + events + "!", e);
		}
	}
}
