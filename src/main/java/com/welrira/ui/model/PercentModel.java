/*
 * Receives integer progress and notifies observers only when the stored value changes.
 */
package com.welrira.ui.model;

import com.welrira.ui.utils.IntCallback;

public final class PercentModel extends InfoModel implements IntCallback {
	int percent;

	public PercentModel() {
	}

	@Override
	public final void accept(int percent) {
		// Reduced modulo 100: 42 stays 42, 100 becomes 0, and 150 becomes 50.
		int newPercent = percent % 100;
		if (this.percent != newPercent) {
			this.percent = newPercent;
			this.notifyObservers();
		}
	}
}
