/*
 * Builds the purchase-finished broadcast, which carries the purchase product as a parcelable
 * extra. A success intent adds a success flag, the SMS status flag and an optional message; a
 * failure intent adds a message resource id or message text.
 */
package com.welrira.services.context;

import android.content.Intent;

import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.utils.DataChunkParcelable;

public final class PurchaseIntents {

	private static Intent createBaseIntent(PurchaseProduct purchaseProduct) {
		return (new Intent("com.welrira.services.context.ACTION_PURCHASE_FINISHED")).putExtra("extra.service_package", DataChunkParcelable.fromBuilder(purchaseProduct));
	}

	public static Intent successIntent(PurchaseProduct purchaseProduct, String serviceAccountKey, boolean smsUnknown) {
		Intent intent = createBaseIntent(purchaseProduct).putExtra("extra.success", true).putExtra("extra.unknown.sms.status", smsUnknown);
		if(serviceAccountKey != null) {
			intent.putExtra("extra.message", serviceAccountKey);
		}

		return intent;
	}

	/**
	 * A resource id takes precedence over message text; when both are null, the intent carries
	 * only the product and has no success extra.
	 */
	public static Intent failureIntent(PurchaseProduct purchaseProduct, Integer errMsgResId, String errorMessage) {
		Intent baseIntent = createBaseIntent(purchaseProduct);
		if(errMsgResId != null) {
			baseIntent.putExtra("extra.message_id", errMsgResId.intValue());
		} else if(errorMessage != null) {
			baseIntent.putExtra("extra.message", errorMessage);
		}
		return baseIntent;
	}
}
