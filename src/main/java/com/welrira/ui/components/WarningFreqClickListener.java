/*
 * Click listener bound to one row position that forwards each click to the owning
 * WarningFreqCheckboxListPreference as onItemClicked(position).
 */
package com.welrira.ui.components;

import android.view.View;

final class WarningFreqClickListener implements View.OnClickListener {

	private final WarningFreqCheckboxListPreference warningFreqCheckboxListPreference;
	/**
	 * Fixed at construction, one listener per row.
	 */
	private final int position;

	WarningFreqClickListener(WarningFreqCheckboxListPreference warningFreqCheckboxListPreference, int position) {
		this.warningFreqCheckboxListPreference = warningFreqCheckboxListPreference;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		this.warningFreqCheckboxListPreference.onItemClicked(this.position);
	}
}
