/*
 * Shows the percentage from a PercentModel in the download_percent text view inside the map
 * overlay container, and hides the view when the value is zero or less.
 */
package com.welrira.ui.model;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;

public final class DownloadPercentBinder extends OverlayBinder<PercentModel> {
	public DownloadPercentBinder(Handler handler, BinderObserver supervisor, PercentModel model) {
		super(handler, supervisor, model, R.id.map_overlay_container);
	}

	@Override
	protected final Binding createBinder(View parent) {
		final TextView textView = (TextView) parent.findViewById(R.id.download_percent);
		// If the layout has no such view, an EmptyBinding is returned and model updates have no
		// visible effect.
		return textView == null ? new EmptyBinding() : new Binding() {
			@Override
			public final void update(InfoModel obj) {
				int percent = ((PercentModel) obj).percent;
				if (percent > 0) {
					// For example, a value of 42 is shown as "42%".
					textView.setText(percent + "%");
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		};
	}
}
