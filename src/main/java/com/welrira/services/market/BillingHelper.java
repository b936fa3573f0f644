/*
 * Wraps billing API version 3 for purchases, inventory and consumption. BillingServiceConnection
 * fills service, setupDone and subscriptionsSupported once the service binds. Every operation
 * first calls checkNotDisposed and checkSetupDone, so any use before setup throws
 * IllegalStateException. A purchase flow ends in handleActivityResult, which parses the returned
 * data and verifies its signature before telling purchaseListener. loadInventory pages through
 * getPurchases for each item type.
 */
package com.welrira.services.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.welrira.utils.Base64;
import com.welrira.utils.Base64DecoderException;

import org.json.JSONException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3). The caller binds the service with a
 * BillingServiceConnection and starts purchase flows; the helper checks their results, lists the
 * owned purchases (the inventory) and consumes purchases. Every purchase must carry the store's
 * signature, verified against the app's public key: a purchase that fails the check counts as not
 * made.
 */
public final class BillingHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/**
	 * Helper codes count down from -1000. getResponseDesc finds their text at index -1000 - code,
	 * so -1004, -1008 and -1009 have descriptions here but no constants.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
			+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");

	/**
	 * Entry i describes helper code -1000 - i; for example, index 3 holds -1003. The order of both
	 * tables must stay aligned with the codes.
	 */
	private static final String[] HELPER_DESCRIPTIONS = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
			+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
			+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/"
			+ "-1010:Invalid consumption attempt").split("/");

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, ProductPurchase purchase);
	}

	/**
	 * These fields are public so that BillingServiceConnection can write service, setupDone and
	 * subscriptionsSupported when it binds. context always holds the application context.
	 */
	public Context context;
	public ServiceConnection serviceConnection;
	public IInAppBillingService service;
	public boolean setupDone;
	public boolean subscriptionsSupported;
	public boolean disposed;
	public boolean asyncInProgress;
	public String asyncOperation = "";
	public PurchaseListener purchaseListener;
	/**
	 * requestCode picks out the purchase flow's activity result. purchasingItemType becomes the
	 * itemType of the purchase built from that result.
	 */
	public int requestCode;
	public String purchasingItemType;

	/**
	 * X.509 RSA public key in Base64, used by verifyPurchase. If the key is null or empty, every
	 * verification fails.
	 */
	private final String base64PublicKey;

	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}

	public final void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
		}
	}

	/**
	 * The operation name only feeds the exception message.
	 */
	public final void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
		}
	}

	public final void flagEndAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	/**
	 * A missing code counts as OK, as the store leaves it out on success.
	 */
	public static int getResponseCodeFromBundle(Bundle bundle) {
		// A null bundle also yields OK, through responseCodeOf(null).
		return responseCodeOf(bundle != null ? bundle.get(RESPONSE_CODE) : null);
	}

	/**
	 * Accepts an Integer or a Long. A Long is narrowed by a plain cast, so values outside the int
	 * range wrap. Any other type throws a RuntimeException instead of returning a code.
	 */
	private static int responseCodeOf(Object code) {
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		}
		throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
	}

	/**
	 * Codes at or below -1000 index HELPER_DESCRIPTIONS at -1000 - code, so -1003 gives index 3.
	 * Codes 0 to 8 index RESPONSE_DESCRIPTIONS directly. Anything else, such as -5, 9 or -1011
	 * (index 11, past the table), yields "code:Unknown".
	 */
	public static String getResponseDesc(int code) {
		if (code <= -1000) {
			int index = -1000 - code;
			if (index < HELPER_DESCRIPTIONS.length) {
				return HELPER_DESCRIPTIONS[index];
			}
		} else if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
			return RESPONSE_DESCRIPTIONS[code];
		}
		return code + ":Unknown";
	}

	/**
	 * Finishes the purchase flow started with requestCode: the result is checked, the purchase
	 * verified, and the purchase listener told. Returns false for results of other requests.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The request is matched before the disposal and setup checks, so results for other
		// requests pass through even on a disposed helper.
		if (requestCode != this.requestCode) {
			return false;
		}
		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		// The in-progress flag is cleared before any outcome is reported, whichever branch
		// follows.
		flagEndAsync();
		// The listener is read once. Every branch reports through finishPurchase, which skips a
		// null listener.
		PurchaseListener listener = purchaseListener;
		if (data == null) {
			finishPurchase(listener, new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// The code is read from the intent extras with the same rules as bundles, so missing
		// extras count as OK and the outcome rests on resultCode.
		int responseCode = responseCodeOf(data.getExtras() != null ? data.getExtras().get(RESPONSE_CODE) : null);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// Success needs both the activity result and the store code to be OK. RESULT_OK with a
		// non-zero code reports that store code. A cancel becomes IABHELPER_USER_CANCELLED, and
		// any other result becomes IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || signature == null) {
				finishPurchase(listener, new BillingResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			ProductPurchase purchase;
			try {
				purchase = new ProductPurchase(purchasingItemType, purchaseData, signature);
			} catch (JSONException e) {
				finishPurchase(listener, new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// A purchase that fails the signature check is still handed to the listener, but with
			// IABHELPER_VERIFICATION_FAILED. Listeners must therefore check isSuccess before
			// granting anything.
			if (!verifyPurchase(purchaseData, signature)) {
				finishPurchase(listener, new BillingResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku), purchase);
				return true;
			}
			finishPurchase(listener, new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			finishPurchase(listener, new BillingResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(listener, new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			finishPurchase(listener, new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	private static void finishPurchase(PurchaseListener listener, BillingResult result, ProductPurchase purchase) {
		if (listener != null) {
			listener.onPurchaseFinished(result, purchase);
		}
	}

	/**
	 * Consumes an in-app purchase, so that it can be bought again.
	 */
	public final void consume(ProductPurchase purchase) throws IabException {
		checkNotDisposed();
		checkSetupDone("consume");
		// Only in-app items can be consumed. Subscriptions and any other type throw
		// IABHELPER_INVALID_CONSUMPTION before the service is called.
		if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
			throw new IabException(new BillingResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.itemType + "' can't be consumed."));
		}
		// ProductPurchase reads the token with optString, which yields an empty string when both
		// token keys are absent, so this check catches a missing token.
		if (TextUtils.isEmpty(purchase.purchaseToken)) {
			throw new IabException(new BillingResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.sku + " " + purchase));
		}
		try {
			// Uses API version 3, as setup checked. Any non-zero store response becomes an
			// IabException carrying that code.
			int response = service.consumePurchase(3, context.getPackageName(), purchase.purchaseToken);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(new BillingResult(response, "Error consuming sku " + purchase.sku));
			}
		} catch (RemoteException e) {
			throw new IabException(new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase));
		}
	}

	/**
	 * Lists the owned in-app items and, where supported, subscriptions.
	 */
	public final Inventory loadInventory() throws IabException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		// Both queries fill this one inventory. A failure in either throws, so a partly filled
		// inventory is never returned.
		Inventory inventory = new Inventory();
		try {
			int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(new BillingResult(response, "Error refreshing inventory (querying owned items)."));
			}
			// Subscriptions are queried only when setup found them supported.
			if (subscriptionsSupported) {
				response = queryPurchases(inventory, ITEM_TYPE_SUBS);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(new BillingResult(response, "Error refreshing inventory (querying owned subscriptions)."));
				}
			}
		} catch (RemoteException e) {
			throw new IabException(new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."));
		} catch (JSONException e) {
			throw new IabException(new BillingResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
		}
		return inventory;
	}

	/**
	 * Adds the verified purchases of one item type, page by page. A purchase failing the
	 * signature check is left out and the whole query reports the failure.
	 */
	private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
		// Set when any item fails verification. Paging still continues, so every valid purchase is
		// added before the failure is reported.
		boolean verificationFailed = false;
		// A null token asks for the first page. Each later call passes the token that the previous
		// page returned.
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, continuationToken);
			int response = getResponseCodeFromBundle(owned);
			// A failing page returns its code at once, and loadInventory then throws it.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			// A page missing any of the three lists counts as a bad response.
			if (!owned.containsKey(RESPONSE_INAPP_ITEM_LIST) || !owned.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
					|| !owned.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
				return IABHELPER_BAD_RESPONSE;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			for (int i = 0; i < purchaseDataList.size(); i++) {
				String purchaseData = purchaseDataList.get(i);
				// When the signature list is shorter than the data list, the missing entries
				// become null, which verifyPurchase rejects.
				String signature = i < signatureList.size() ? signatureList.get(i) : null;
				if (verifyPurchase(purchaseData, signature)) {
					inventory.addPurchase(new ProductPurchase(itemType, purchaseData, signature));
				} else {
					verificationFailed = true;
				}
			}
			continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continuationToken));
		// For example, three pages with one bad signature return IABHELPER_VERIFICATION_FAILED
		// only after the last page; loadInventory then throws and drops every purchase already
		// added.
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The purchase data must be signed (SHA1withRSA) with the key given at construction; any
	 * missing part or unusable key fails the check.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		// All three inputs are checked for emptiness before any crypto work starts.
		if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded and parsed again on every call. A key that will not decode or
			// parse makes the method return false instead of throwing.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// getBytes uses the default charset, which is UTF-8 on Android.
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature));
		} catch (Base64DecoderException | NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException e) {
			return false;
		}
	}
}
