/*
 * Stand-in for com.android.vending.billing.IInAppBillingService, the AIDL interface of the Play
 * Store's in-app billing service (version 3), which apps compile from the .aidl file and no
 * registry serves. Only the local side is here: a binder that carries the interface (a test's
 * UnpaidBillingService) is used as it is; any other binder, such as the store's own, is answered
 * by a new UnpaidBillingService, so nothing is ever bought through this stand-in.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Unlike the Stub that aidl generates, this one does not override onTransact, so calls that
     * arrive as remote transactions are never dispatched to the interface methods.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new UnpaidBillingService();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
