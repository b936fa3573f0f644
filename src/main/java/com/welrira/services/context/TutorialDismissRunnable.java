/*
 * Runs two steps in order: the adapter removes the row, then the tutorial type is recorded as
 * shown through the context of the same view.
 */
package com.welrira.services.context;

import android.view.View;

import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.utils.IPointListItem;

/**
 * Dismisses the smart points tutorial row of the point list: the row is removed and the tutorial
 * is marked as shown, so it does not come back.
 */
final class TutorialDismissRunnable implements Runnable {

	private final ContextService.PointListAdapter adapter;
	private final View view;
	private final IPointListItem item;

	TutorialDismissRunnable(ContextService.PointListAdapter adapter, View view, IPointListItem item) {
		this.adapter = adapter;
		this.view = view;
		this.item = item;
	}

	@Override
	public final void run() {
		adapter.removeItem(view, item);
		// The view passed to removeItem also supplies the context, so nothing else has to be kept
		// to record the flag.
		UserTutorialManager.markShown(UserTutorialManager.Type.SMART_POINTS, view.getContext());
	}
}
