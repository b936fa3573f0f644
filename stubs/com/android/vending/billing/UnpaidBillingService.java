/*
 * Part of the stand-in for com.android.vending.billing.IInAppBillingService (see there): a billing
 * service that answers unpaid. It sells nothing (getBuyIntent answers "item unavailable") and
 * owns no purchase, so getPurchases lists none; only a test's own addPurchase call puts one there.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Purchases by token, each with its item type; empty unless a test adds one. */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    private static final class Purchase {
        final String itemType;
        final String packageName;
        final String sku;
        final JSONObject json;

        Purchase(String itemType, String packageName, String sku, JSONObject json) {
            this.itemType = itemType;
            this.packageName = packageName;
            this.sku = sku;
            this.json = json;
        }
    }

    private static boolean isKnownType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && isKnownType(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        final Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type) == RESULT_OK
                ? RESULT_ITEM_UNAVAILABLE : RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        final Bundle result = new Bundle();
        if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }
        final ArrayList<String> skus = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.itemType.equals(type) && purchase.packageName.equals(packageName)) {
                skus.add(purchase.sku);
                data.add(purchase.json.toString());
                // The store's key never signed these, so the signature is empty.
                signatures.add("");
            }
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        result.putString("INAPP_CONTINUATION_TOKEN", null);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (apiVersion < 3) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        for (Iterator<Map.Entry<String, Purchase>> it = purchases.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<String, Purchase> entry = it.next();
            if (entry.getKey().equals(purchaseToken) && entry.getValue().packageName.equals(packageName)) {
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /**
     * For tests only: records a purchase of the sku as if the store had sold it, and returns its
     * purchase token. Nothing in the app calls this.
     */
    public synchronized String addPurchase(String packageName, String type, String sku, String developerPayload) {
        final String token = UUID.randomUUID().toString();
        final JSONObject json = new JSONObject();
        try {
            json.put("orderId", "standin." + token);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        purchases.put(token, new Purchase(type, packageName, sku, json));
        return token;
    }
}
