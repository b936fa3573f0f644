/*
 * Handles Yes on the trial-package prompt by passing the stored package and the dialog to the
 * owner's dismissAndAccept, which opens that package.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

import com.welrira.net.protocol.objects.PurchaseProduct;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final BrandsWaitActivity owner;
	private final PurchaseProduct item;
	ConfirmClickListener(BrandsWaitActivity owner, PurchaseProduct packageItem) {
		this.owner = owner;
		this.item = packageItem;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.dismissAndAccept(item, dialog);
	}
}
