/*
 * Records each consumed restored purchase in the controller's events. It then runs pollTask at
 * once to report them, or schedules the five-minute retry when nothing was consumed.
 */
package com.welrira.services.context;

import com.welrira.services.market.IabException;
import com.welrira.services.market.ProductPurchase;

import java.util.List;

final class InventoryListener implements BillingController.ResultCallback<List<ProductPurchase>> {

	final BillingController controller;

	InventoryListener(BillingController controller) {
		this.controller = controller;
	}

	@Override
	public final void onSuccess(List<ProductPurchase> purchases) {
		for(ProductPurchase p : purchases) {
			Object[] param = new Object[]{p.sku};
			this.controller.events.addConsumedPurchase(p);
		}

		if(purchases.isEmpty()) {
			this.controller.scheduleRetry();
		} else {
			this.controller.pollTask.run();
		}

	}

	@Override
	public final void onFailure(IabException exception) {
		throw new RuntimeException(exception);
	}
}
