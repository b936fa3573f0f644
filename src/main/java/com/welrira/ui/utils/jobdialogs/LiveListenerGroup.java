/*
 * A listener group that calls only the members that are live at the moment of each callback, and
 * counts itself live while any member is.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.jobs.CancelableJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LiveListenerGroup<V, T extends CancelableJob<V>> extends CompositeJobListener<V, T, LiveJobListener<V, T>> implements LiveJobListener<V, T> {
	@Override
	public final Collection<LiveJobListener<V, T>> getListeners() {
		List<LiveJobListener<V, T>> result = new ArrayList<LiveJobListener<V, T>>();
		for (LiveJobListener<V, T> r : super.getListeners()) {
			if (r.isLive()) {
				result.add(r);
			}
		}
		return result;
	}

	@Override
	public final boolean isLive() {
		return !getListeners().isEmpty();
	}
}
