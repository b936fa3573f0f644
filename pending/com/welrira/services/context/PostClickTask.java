/*
 * Forwards a list item click to the adapter's onItemClick by posting it on the owning service's
 * handler, so the click runs later on that handler's thread instead of inside run.
 */
package com.welrira.services.context;

import android.view.View;

import com.welrira.ui.utils.IPointListItem;

final class PostClickTask implements Runnable {
	private final ContextService.PointListAdapter listener;
	private final View view;
	private final IPointListItem item;
	
	PostClickTask(ContextService.PointListAdapter listener, View view, IPointListItem item) {
		this.listener = listener;
		this.view = view;
		this.item = item;
	}
	
	@Override
	public final void run() {
		ContextService.PointListAdapter listener = this.listener;
		View view = this.view;
		IPointListItem item = this.item;
		listener.service.handler.post(() -> listener.onItemClick(view, item));
	}
}
