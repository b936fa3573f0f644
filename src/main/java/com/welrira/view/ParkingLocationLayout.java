/*
 * Shows a closable line with the parking level and spot taken from a NavigatorInfo.
 * setParkingLocationManager stores the source and calls refresh. refresh hides the view when both
 * title and subtitle are empty and otherwise sets the labelled text and shows the view. The close
 * button hides the view and asks the source to clear the location. Without a source, refresh and
 * close do nothing.
 */
package com.welrira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.navigator.listeners.NavigatorInfo;
import com.welrira.utils.Formatter;

public class ParkingLocationLayout extends RelativeLayout {

	private final TextView levelAndSpotView;
	private NavigatorInfo manager;

	public ParkingLocationLayout(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.parking_location_layout, this, true);
		final View closeButton = findViewById(R.id.parking_location_close_button);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no manager set the click is ignored and the view stays as it is.
				if (manager != null) {
					hide();
					manager.clearParkingLocation();
				}
			}
		});

		levelAndSpotView = (TextView) findViewById(R.id.parking_location_level_and_spot);
	}

	/**
	 * Leaves visibility unchanged while no manager is set.
	 */
	public final void refresh() {
		if (manager != null) {
			String levelString = manager.getTitle();
			String spotString = manager.getSubtitle();
			boolean hideView = Formatter.isEmpty(levelString) && Formatter.isEmpty(spotString);

			if (hideView) {
				hide();
			} else {
				final String text = getAndFormatText();
				levelAndSpotView.setText(text);
				setVisibility(View.VISIBLE);
			}
		}
	}

	public void setParkingLocationManager(NavigatorInfo manager) {
		this.manager = manager;
		refresh();
	}

	/**
	 * Clears the text too, so a later refresh starts from empty.
	 */
	private void hide() {
		setVisibility(View.GONE);
		levelAndSpotView.setText("");
	}

	/**
	 * The title is the level and the subtitle the spot. For example, level "2" with spot "B14"
	 * gives the level label, "2", a comma, then the spot label and "B14". Spot alone gives just
	 * the spot label and "B14", so the comma appears only when both are present.
	 */
	private String getAndFormatText() {
		final String levelString = manager.getTitle();
		final String spotString = manager.getSubtitle();
		StringBuilder stringBuilder = new StringBuilder();

		boolean isLevelStringEmpty = Formatter.isEmpty(levelString);
		if (!isLevelStringEmpty) {
			final String labelItem = getResources().getString(R.string.parking_location_level);
			stringBuilder.append(labelItem).append(" ").append(levelString);
		}

		if (!isLevelStringEmpty && !Formatter.isEmpty(spotString)) {
			stringBuilder.append(", ");
		}

		if (!Formatter.isEmpty(spotString)) {
			final String labelItem = getResources().getString(R.string.parking_location_spot);
			stringBuilder.append(labelItem).append(" ").append(spotString);
		}

		return stringBuilder.toString();
	}
}
