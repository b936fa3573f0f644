/*
 * Callback for the tutorial row. Running it only posts a TutorialItemRemover, so the row goes on a
 * later handler pass, not immediately.
 */
package com.welrira.ui.activity.misc;

final class TutorialRemover implements Runnable {
	final ManeuverListAdapter adapter;
	final TutorialListItemHolder tutorialListItemHolder;

	TutorialRemover(ManeuverListAdapter adapter, TutorialListItemHolder tutorialListItemHolder) {
		this.adapter = adapter;
		this.tutorialListItemHolder = tutorialListItemHolder;
	}

	@Override
	public final void run() {
		this.adapter.handler.post(new TutorialItemRemover(this));
	}
}
