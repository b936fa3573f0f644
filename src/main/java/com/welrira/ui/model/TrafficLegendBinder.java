/*
 * Shows the traffic legend overlay from a TrafficLegendModel. If the container has no legend view,
 * an empty binding is used. Otherwise each visible update rebuilds one row per speed segment, with
 * a blended colour swatch and a speed-range label, and an invisible model hides the legend.
 * Tapping the legend sets the model invisible, which notifies observers.
 */
package com.welrira.ui.model;

import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevio.gui.Color;
import com.welrira.Orange.R;
import com.welrira.services.SortableSegment;

import java.util.Collections;

public final class TrafficLegendBinder extends OverlayBinder<TrafficLegendModel> implements View.OnClickListener {

	public TrafficLegendBinder(Handler hostHandler, BinderObserver observer, TrafficLegendModel model) {
		super(hostHandler, observer, model, R.id.map_overlay_container);
	}

	@Override
	public final void onClick(View v) {
		getModel().setVisible(false);
	}

	@Override
	protected final ModelBinder<TrafficLegendModel>.Binding createBinder(View parent) {
		final View legendView = parent.findViewById(R.id.traffic_legend);
		final ModelBinder.Binding binding;
		if (legendView == null) {
			binding = new ModelBinder.EmptyBinding();
		} else {
			final LinearLayout legendContents = (LinearLayout) legendView.findViewById(R.id.legend_contents);
			final View waitingView = legendView.findViewById(R.id.waiting);
			// Taps anywhere on the legend reach onClick, which hides it through the model.
			legendView.setOnClickListener(this);
			binding = new ModelBinder<TrafficLegendModel>.Binding() {
				@Override
				public final void update(InfoModel model) {
					final TrafficLegendModel trafficModel = (TrafficLegendModel) model;
					if (trafficModel.visible) {
						final boolean useAlternateColors = trafficModel.useAlternateColors;
						final LayoutInflater inflater = LayoutInflater.from(legendContents.getContext());
						// Rows are cleared and re-inflated on every visible update, so they always
						// match the current entries.
						legendContents.removeAllViews();
						for (SortableSegment record : Collections.unmodifiableList(trafficModel.entries)) {
							final View entryView = inflater.inflate(R.layout.legend_entry, legendContents, false);
							entryView.findViewById(R.id.entry_color).setBackgroundColor(
									Color.alphaBlend(useAlternateColors ? record.route.nightColor : record.route.dayColor, 0xBDBDBD));
							final TextView legendText = (TextView) entryView.findViewById(R.id.entry_text);
							final Resources resources = entryView.getResources();
							final String text;
							// Invalid segments show a placeholder instead of a range.
							if (record.isInvalid()) {
								text = "- ? -";
							} else {
								final StringBuilder sb = new StringBuilder();
								// An infinite lower bound gives " < y" and an infinite upper bound
								// gives " > x"; otherwise the label reads "x - y". For example, 20
								// and 40 give "20.0 - 40.0", followed by the short speed unit.
								if (Float.isInfinite(record.x)) {
									sb.append(" < ").append(record.y);
								} else if (Float.isInfinite(record.y)) {
									sb.append(" > ").append(record.x);
								} else {
									sb.append(record.x).append(" - ").append(record.y);
								}
								sb.append(' ').append(resources.getString(R.string.km_per_h_short));
								text = sb.toString();
							}
							legendText.setText(text);
							legendContents.addView(entryView);
						}
						// The waiting view is shown only while the legend has no rows.
						waitingView.setVisibility(legendContents.getChildCount() == 0 ? View.VISIBLE : View.GONE);
						legendView.setVisibility(View.VISIBLE);
					} else {
						legendView.setVisibility(View.GONE);
					}
				}
			};
		}
		return binding;
	}
}
