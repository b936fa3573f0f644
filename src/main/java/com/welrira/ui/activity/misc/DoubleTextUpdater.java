/*
 * Runnable that the adapter posts on the right-hand text view, so it runs after that view has laid
 * out its text. It then sets the left text followed by enough newlines that both columns take the
 * same number of lines.
 */
package com.welrira.ui.activity.misc;

import android.widget.TextView;

final class DoubleTextUpdater implements Runnable {
	final ManeuverListAdapter adapter;
	final DoubleTextItem doubleTextItem;
	final TextView secondTextView;
	final TextView firstTextView;

	DoubleTextUpdater(ManeuverListAdapter adapter, DoubleTextItem doubleTextItem, TextView secondTextView, TextView firstTextView) {
		this.adapter = adapter;
		this.doubleTextItem = doubleTextItem;
		this.secondTextView = secondTextView;
		this.firstTextView = firstTextView;
	}

	@Override
	public void run() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.doubleTextItem.firstText);
		// getLineCount only reflects wrapping after layout. Example: the right text wraps to 3
		// lines, so count is 2 and the left text gets two trailing newlines, making 3 lines. A
		// line count of 0 still gives abs(1 - 0) = 1 newline.
		final int count = Math.abs(1 - this.secondTextView.getLineCount());
		for (int i = 0; i < count; i++) {
			builder.append("\n");
		}
		ManeuverListAdapter.setTextOrHide(this.firstTextView, builder.toString());
	}
}
