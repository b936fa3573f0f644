/*
 * Forwards setWorkType to the volatile delegate, read once so the null check and the call use the
 * same instance. Calls are dropped while it is null.
 */
package com.welrira.ui.model;

import com.welrira.services.WorkIndicator;

public final class WorkIndicatorProxy implements WorkIndicator {
	public volatile WorkIndicator delegate;

	@Override
	public final void setWorkType(WorkType type) {
		WorkIndicator workIndicator = delegate;
		if (workIndicator != null) {
			workIndicator.setWorkType(type);
		}
	}
}
