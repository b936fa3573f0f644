/*
 * Holds one pending error and/or plain message for ErrorMessageBinder; each setter notifies
 * observers right away.
 */
package com.welrira.ui.model;

import android.content.res.Resources;

import com.welrira.exceptions.JobException;

public final class ErrorMessageModel extends InfoModel {
	String message;
	JobException error;
	private Resources resources;

	public ErrorMessageModel(Resources resources) {
		this.resources = resources;
	}

	public final void setError(JobException error) {
		this.error = error;
		this.notifyObservers();
	}

	public final void setMessage(String message) {
		this.message = message;
		this.notifyObservers();
	}

	public final void clear() {
		// Observers are notified only if something was actually cleared, so clearing an already
		// empty model triggers no further update.
		boolean dirty = this.message != null || this.error != null;
		this.message = null;
		this.error = null;
		if (dirty) {
			this.notifyObservers();
		}
	}
}
