package com.welrira.services.context;

import android.app.Activity;
import android.content.Intent;

import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.ui.utils.jobdialogs.JobListener;

/**
 * Handles requests for a context: exposes its running job and title, and routes activity results
 * back to itself.
 */
public interface ContextHandler {
	
	CancelableJob<?> getActiveJob();
	
	String getTitle();
	
	void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Returns whether the request was taken; false leaves it for the caller.
	 */
	boolean handleRequest(Activity activity, PurchaseProduct purchases);
	
	/**
	 * Wraps the given {@link JobListener}.
	 *
	 * @param listener listener to wrap.
	 * @param <V>  value type
	 * @param <T>  job type
	 * @return a wrapped {@link JobListener}
	 */
	<V, T extends CancelableJob<V>> JobListener<V, T> wrapListener(JobListener<V, T> listener);
}
