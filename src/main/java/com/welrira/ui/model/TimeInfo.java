/*
 * Formats a waypoint's departure and arrival times into captioned lines with the localized time
 * format. A missing time falls back to the skeleton string.
 */
package com.welrira.ui.model;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Waypoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeInfo {
	public final String departureText;
	public final String arrivalText;
	public final boolean hasTimes;

	public TimeInfo(Resources r, Waypoint place) {
		final String skeleton = r.getString(R.string.time_skeleton_format);
		final SimpleDateFormat format = new SimpleDateFormat(r.getString(R.string.time_format), Locale.getDefault());

		final Date departureTime = place.departureTime;
		final Date arrivalTime = place.arrivalTime;

		// hasTimes is true when either time is present, but both text lines are always built.
		hasTimes = departureTime != null || arrivalTime != null;

		departureText = formatLine(r, R.string.departure, format, departureTime, skeleton);
		arrivalText = formatLine(r, R.string.arrival, format, arrivalTime, skeleton);
	}

	private static String formatLine(Resources r, int captionId, SimpleDateFormat format, Date time,
			String unknownTimeString) {
		final String caption = r.getString(captionId);
		final String value = time != null ? format.format(time) : unknownTimeString;
		// The caption must be non-empty, since its first character is upper-cased. The result
		// reads as the caption, ": ", then the time or skeleton.
		return new StringBuilder().append(Character.toUpperCase(caption.charAt(0))).append(caption.substring(1)).append(
				": ").append(value).toString();
	}
}
