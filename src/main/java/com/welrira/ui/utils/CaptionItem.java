/*
 * Agreements list row that shows a fixed caption string as plain text.
 */
package com.welrira.ui.utils;

import android.view.View;
import android.widget.TextView;

import com.facebook.R;

public final class CaptionItem implements AgreementView {

	private final String caption;

	public CaptionItem(String caption) {
		this.caption = caption;
	}

	@Override
	public final AgreementsViewType getType() {
		return AgreementsViewType.CAPTION;
	}

	/**
	 * Expects the row to hold a TextView with id text, as the layout inflated for CAPTION rows
	 * must. Otherwise the lookup or cast fails.
	 */
	@Override
	public final void bind(View convertView) {
		((TextView) convertView.findViewById(R.id.text)).setText(this.caption);
	}
}
