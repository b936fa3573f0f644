/*
 * Second posted step, which removes the tutorial row from the adapter's items.
 */
package com.welrira.ui.activity.misc;

final class TutorialItemRemover implements Runnable {
	final TutorialRemover remover;

	TutorialItemRemover(TutorialRemover remover) {
		this.remover = remover;
	}

	@Override
	public final void run() {
		this.remover.adapter.remove(this.remover.tutorialListItemHolder);
	}
}
