/*
 * Passes a finished market task's result to its callback on the handler thread and skips it after
 * the controller is destroyed; a JSONException from the callback is rethrown as a
 * RuntimeException.
 */
package com.welrira.services.context;

import org.json.JSONException;

final class SuccessRunnable implements Runnable {

	private final BillingController.FutureResultRunner task;

	private final Object result;

	@Override
	public final void run() {
		BillingController.FutureResultRunner task = this.task;
		Object result = this.result;

		try {
			if(!task.outer.destroyed) {
				task.callback.onSuccess(result);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	SuccessRunnable(BillingController.FutureResultRunner task, Object result) {
		this.task = task;
		this.result = result;
	}
}
