/*
 * Base class for binders that belong to the TRIP group; the method is final, so subclasses cannot
 * change the type.
 */
package com.welrira.ui.model;

import android.os.Handler;

public abstract class TripBinder<T extends InfoModel> extends ModelBinder<T> {
	public TripBinder(Handler uiThread, BinderObserver supervisor, T model) {
		super(uiThread, supervisor, model);
	}

	@Override
	public final BinderType getBinderType() {
		return BinderType.TRIP;
	}
}
