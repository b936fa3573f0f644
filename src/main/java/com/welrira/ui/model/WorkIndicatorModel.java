/*
 * Tracks the current work state shown to the user. Changes may arrive from any thread but are
 * applied on the handler. A disconnected state falls back to NONE once its 30 s timer runs out.
 */
package com.welrira.ui.model;

import android.os.Handler;

import com.welrira.services.WorkIndicator;
import com.welrira.utils.IntervalTimer;

public final class WorkIndicatorModel extends InfoModel implements WorkIndicator {
	public WorkType workType = WorkType.NONE;
	final IntervalTimer timeout = new IntervalTimer(30 * 1000);
	private final Runnable timeoutChecker = new Runnable() {
		@Override
		public final void run() {
			if (WorkIndicatorModel.this.timeout.hasElapsed()) {
				WorkIndicatorModel.this.updateWorkType(WorkType.NONE);
			} else {
				// Polls every 5 s until the timer has elapsed, so NONE arrives up to 5 s after the
				// 30 s mark.
				WorkIndicatorModel.this.handler.postDelayed(this, 5 * 1000);
			}
		}
	};
	final Handler handler;

	public WorkIndicatorModel(final Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void setWorkType(final WorkType work) {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				WorkIndicatorModel.this.updateWorkType(work);
			}
		});
	}

	protected final void updateWorkType(final WorkType work) {
		// CONNECTING is ignored while disconnected, so only another state or the timeout leaves a
		// disconnected state.
		final boolean changed = (!(work == WorkType.CONNECTING && isDisconnected(this.workType)));
		if (changed && this.workType != work) {
			// Any change cancels the pending checker. Entering either disconnected state,
			// including a switch from one to the other, restarts the timer.
			this.handler.removeCallbacks(this.timeoutChecker);
			this.workType = work;
			if (isDisconnected(work)) {
				this.timeout.reset();
				this.handler.post(this.timeoutChecker);
			}
			this.notifyObservers();
		}
	}

	private static boolean isDisconnected(final WorkType workType) {
		return workType == WorkType.DISCONNECTED || workType == WorkType.DISCONNECTED_ROAMING;
	}

}
