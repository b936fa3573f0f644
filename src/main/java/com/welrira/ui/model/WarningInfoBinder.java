/*
 * Fills the detail part of a warning card: the nickname, then either a frequency line or the
 * last-confirmed time with a confirmation counter. The card base supplies the root view and the
 * two time containers. This class finds its own views in the enclosing view, sends clicks on that
 * view to the given listener, and hides the nickname in the alternate layout.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.WarningAttributes;
import com.welrira.services.core.CompactMapService;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.controller.IndexMapper;
import com.welrira.utils.Formatter;
import com.welrira.view.RDS;

public final class WarningInfoBinder extends WarningCard {
	final TextView frequencyView;
	final TextView ackCounterView;
	final RDS nickView;
	final TextView headerTimeView;
	final TextView footerTimeView;

	@Override
	protected final void bindDetail(final WarningAttributes attributes, final AbstractInfoModel model) {
		final String nick = attributes.lastNickname;
		// The text is set only when the nickname differs from what is shown, so repeated binds of
		// the same warning leave the view untouched.
		if (!this.nickView.getText().toString().equals(nick)) {
			this.nickView.setText(nick);
		}
		final String frequency = attributes.frequency;
		// A non-empty frequency replaces the time and confirmation parts entirely.
		if (Formatter.isNotEmpty(frequency)) {
			this.frequencyView.setText(frequency);
			this.timeContainer.setVisibility(View.GONE);
			this.altTimeContainer.setVisibility(View.GONE);
			this.root.findViewById(R.id.confirmations_container).setVisibility(View.GONE);
			this.frequencyView.setVisibility(View.VISIBLE);
		} else {
			this.frequencyView.setVisibility(View.GONE);
			final String lastConfirmedText = attributes.lastConfirmedText;
			// The header and footer time views get the same last-confirmed text.
			this.headerTimeView.setText(lastConfirmedText);
			this.footerTimeView.setText(lastConfirmedText);
			final Integer confirmedCount = attributes.confirmedCount;
			// The confirmations container becomes visible only for a positive count; a zero or
			// null count keeps its space as invisible.
			if (confirmedCount != null && confirmedCount.intValue() > 0) {
				this.root.findViewById(R.id.confirmations_container).setVisibility(View.VISIBLE);
			} else {
				this.root.findViewById(R.id.confirmations_container).setVisibility(View.INVISIBLE);
			}
			this.ackCounterView.setText(String.valueOf(confirmedCount));
		}
	}

	public WarningInfoBinder(final Context context, final View enclosingView, final IndexMapper mapper, final DrawableFactory drawable, final View.OnClickListener onClickListener,
	                final CompactMapService locationManager) {
		super(locationManager, drawable, mapper, enclosingView, context);
		enclosingView.setOnClickListener(onClickListener);
		this.frequencyView = (TextView)enclosingView.findViewById(R.id.warning_frequency);
		this.ackCounterView = (TextView)enclosingView.findViewById(R.id.warning_ack_counter);
		this.nickView = (RDS)enclosingView.findViewById(R.id.warning_nick_rds);
		this.nickView.setVisibilityParent(enclosingView);
		// Both time views share the id warning_time, so each is looked up inside its own
		// container.
		this.headerTimeView = (TextView)this.timeContainer.findViewById(R.id.warning_time);
		this.footerTimeView = (TextView)this.altTimeContainer.findViewById(R.id.warning_time);
	}

	@Override
	protected final void setAlternateLayout(final boolean enabled) {
		super.setAlternateLayout(enabled);
		if (enabled) {
			this.nickView.setVisibility(View.GONE);
		} else {
			this.nickView.setVisibility(View.VISIBLE);
		}
	}

}
