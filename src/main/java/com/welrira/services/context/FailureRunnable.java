/*
 * Delivers a market task's IabException to its callback on the handler thread, and delivers
 * nothing once the controller is destroyed.
 */
package com.welrira.services.context;

import com.welrira.services.market.IabException;

final class FailureRunnable implements Runnable {

	private final BillingController.FutureResultRunner task;

	private final Throwable failure;

	@Override
	public final void run() {
		BillingController.FutureResultRunner task = this.task;
		Throwable failure = this.failure;
		if(!task.outer.destroyed) {
			// The cast holds because FutureResultRunner posts this only for IabException causes.
			task.callback.onFailure((IabException)failure);
		}

	}

	FailureRunnable(BillingController.FutureResultRunner task, Throwable failure) {
		this.task = task;
		this.failure = failure;
	}
}
