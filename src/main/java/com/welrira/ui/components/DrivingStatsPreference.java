/*
 * Shows driving statistics as label/value rows, rebuilt on every bind. A StatsModel subclass calls
 * notifyHierarchyChanged when stats update, which leads to a rebind. onBindView then reads the
 * model's odometers and location info. Missing odometers are shown as zeros, and the location rows
 * are skipped when no location is known. The model is unregistered from its broadcast manager when
 * the preference is prepared for removal.
 */
package com.welrira.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.objects.DrivingStats;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.Odometers;
import com.welrira.utils.Formatter;
import com.welrira.utils.GeoUtils;

@SuppressLint("InflateParams")
public class DrivingStatsPreference extends Preference {
	private StatsModel stats;
		
	public DrivingStatsPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initStats(context);
	}

	public DrivingStatsPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initStats(context);
	}
	
	private void initStats(final Context context) {
		this.stats = new StatsModel(context) {
			@Override
			protected final void onStatsUpdated() {
				notifyHierarchyChanged();
			}
		};
	}
	
	@Override
	protected View onCreateView(final ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.preference_container, null);
	}
	
	@Override
	public void onBindView(final View view) {
		super.onBindView(view);
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.preferenceContainer);
		// Rows are rebuilt from scratch on each bind, so the old ones are removed first.
		layout.removeAllViews();

		final Resources res = getContext().getResources();

		final String kilometres = res.getString(R.string.kilometres_short);
		final String speed = res.getString(R.string.km_per_h_short);
		
		Odometers s = stats.odometers;
		if (s == null) {
			s = new Odometers(new DrivingStats(0, 0, 0, 0), new DrivingStats(0, 0, 0, 0), 0);
		}

		// Distances are divided by 1000 and shown with two decimals, so 12340 becomes 12.34
		// followed by the unit.
		final String totalDistance = String.format("%.02f", s.getTotalDistance() / 1000.0) + " " + kilometres;
		final String userDistance = String.format("%.02f", s.getUserDistance() / 1000.0) + " " + kilometres;

		// Milliseconds are rounded to the nearest second: 1500 ms becomes 2 s.
		final String userWorkTimeHhMmSs = Formatter.formatHhMmSs((int) ((s.getUserDuration() + 500) / 1000));
		final String userLiveSpeed = formatSpeed(s.getUserSpeed(), speed);
		final String userFullSpeed = formatSpeed(s.getUserSpeedSmoothed(), speed);
		final String userMaxSpeed = formatSpeed(s.getUserMaxSpeed(), speed);

		addRow(R.string.on_board_css_whole_distance, totalDistance, layout);
		// The user distance row is hidden when the msisdn flag of the EMAIL registration mode is
		// set.
		if (!RegistrationMode.EMAIL.msisdn) {
			addRow(R.string.on_board_css_distance, userDistance, layout);
		}
		addRow(R.string.on_board_css_time, userWorkTimeHhMmSs, layout);
		addRow(R.string.on_board_css_average_speed, "", layout);
		// The two average-speed rows are indented by 45 px under the empty average-speed heading
		// row.
		addRow(R.string.on_board_css_avs_exclude_stopovers, userLiveSpeed, layout).setPadding(45, 2, 0, 2);
		addRow(R.string.on_board_css_avs_include_stopovers, userFullSpeed, layout).setPadding(45, 2, 0, 2);
		addRow(R.string.on_board_css_max_speed, userMaxSpeed, layout);

		final LocationInfo loc = stats.locationInfo;
		if (loc != null) {
			final Float spd = loc.speedKmh();
			final String currentSpeed = formatSpeed(spd != null ? spd : 0f, speed);
			final Float cour = loc.course;

			String direction;
			if (cour != null) {
				final float radians = (float) Math.toRadians(cour);
				final double sin = Math.sin(radians);
				final double cos = Math.cos(radians);
				// N is used when the course is within 67.5 degrees of north, and S when it is
				// within 67.5 degrees of south. E or W is added when the course is more than 22.5
				// degrees off the north-south axis. So 45 degrees gives NE, 90 gives E, and 10
				// gives N.
				final double cos67 = Math.cos(1.1780972450961724); // cos(67.5 degrees)
				final StringBuilder b = new StringBuilder();
				if (cos >= cos67) {
					b.append('N');
				}
				else if (cos <= -cos67) {
					b.append('S');
				}
				final double sin22 = Math.sin(0.39269908169872414); // sin(22.5 degrees)
				if (sin >= sin22) {
					b.append('E');
				}
				else if (sin <= -sin22) {
					b.append('W');
				}
				direction = b.toString();
			}
			else {
				direction = res.getString(R.string.no_data);
			}
			final FixedPointLocation position = loc.location;
			final String lat = GeoUtils.formatLatitude(new StringBuffer(), position.getLatitude()).toString();
			final String lon = GeoUtils.formatLongitude(new StringBuffer(), position.getLongitude()).toString();
			addRow(R.string.on_board_css_curr_speed, currentSpeed, layout);
			addRow(R.string.on_board_css_direction, direction, layout);
			addRow(R.string.lat, lat, layout);
			addRow(R.string.lon, lon, layout);
		}
	}

	private static String formatSpeed(float speed, String speedUnit) {
		// Rounds to the nearest whole number, so 49.5 shows as 50.
		return ((int) (speed + .5f) + " " + speedUnit);
	}

	@Override
	protected void onPrepareForRemoval() {
		super.onPrepareForRemoval();
		final StatsModel stats = this.stats;
		stats.broadcastManager.unregisterReceiver(stats);
	}
	
	private LinearLayout addRow(final int resId, final String value, final LinearLayout container) {
		final LinearLayout row = (LinearLayout) View.inflate(getContext(), R.layout.tools_label_layout, null);
		((TextView) row.findViewById(R.id.label)).setText(getContext().getResources().getString(resId));
		((TextView) row.findViewById(R.id.value)).setText(value);
		container.addView(row);
		return row;
	}
}
