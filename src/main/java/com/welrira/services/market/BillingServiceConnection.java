/*
 * Receives the billing service's binding callbacks and completes BillingHelper setup by writing
 * its public fields. Each connection tells the listener one result: lack of in-app support, a
 * remote exception, or success. A disconnect only clears the service reference and leaves
 * setupDone unchanged.
 */
package com.welrira.services.market;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connects the helper to the store's billing service and finishes its setup: billing version 3
 * must be supported for in-app items; subscriptions are checked too. The listener hears the
 * outcome.
 */
public final class BillingServiceConnection implements ServiceConnection {

	private final BillingHelper helper;

	private final BillingHelper.SetupListener listener;

	public BillingServiceConnection(BillingHelper helper, BillingHelper.SetupListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		helper.service = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// A helper disposed before binding finishes gets no service and no setup result.
		if (helper.disposed) {
			return;
		}
		helper.service = IInAppBillingService.Stub.asInterface(binder);
		String packageName = helper.context.getPackageName();
		try {
			// In-app support at version 3 is required. Subscription support is optional and only
			// recorded.
			int response = helper.service.isBillingSupported(3, packageName, BillingHelper.ITEM_TYPE_INAPP);
			if (response != BillingHelper.BILLING_RESPONSE_RESULT_OK) {
				helper.subscriptionsSupported = false;
				if (listener != null) {
					listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
				}
				return;
			}
			response = helper.service.isBillingSupported(3, packageName, BillingHelper.ITEM_TYPE_SUBS);
			helper.subscriptionsSupported = response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
			// setupDone is set only after both checks return, so a RemoteException in either check
			// leaves it false.
			helper.setupDone = true;
		} catch (RemoteException e) {
			if (listener != null) {
				listener.onSetupFinished(new BillingResult(BillingHelper.IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
			}
			return;
		}
		if (listener != null) {
			listener.onSetupFinished(new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}
}
