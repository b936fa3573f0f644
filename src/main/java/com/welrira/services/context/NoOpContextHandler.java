/*
 * A ContextHandler that does nothing. It reports no active job and no title, answers every request
 * with false, ignores activity results and stop calls, and hands listeners back unchanged.
 */
package com.welrira.services.context;

import android.app.Activity;
import android.content.Intent;

import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.ui.utils.jobdialogs.JobListener;

final class NoOpContextHandler extends BaseContextHandler {
	
	@Override
	public final CancelableJob<?> getActiveJob() {
		return null;
	}
	
	@Override
	public final String getTitle() {
		return null;
	}
	
	@Override
	public final boolean handleRequest(Activity activity, PurchaseProduct purchases) {
		return false;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// because NoOp
	}
	
	@Override
	final void onStop() {
		// because NoOp
	}
	
	/**
	 * Returns the caller's own listener instance, so job callbacks reach it directly without any
	 * added behaviour.
	 */
	@Override
	public final <V, T extends CancelableJob<V>> JobListener<V, T> wrapListener(JobListener<V, T> listener) {
		return listener;
	}
}
