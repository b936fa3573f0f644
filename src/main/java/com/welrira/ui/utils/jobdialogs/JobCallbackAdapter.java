/*
 * Base listener whose result-less success callback does nothing, leaving onResult and onFailure to
 * subclasses.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.jobs.CancelableJob;

public abstract class JobCallbackAdapter<V, T extends CancelableJob<V>> implements JobListener<V, T> {
	@Override
	public void onSuccess(T e) {
		// empty
	}
}
