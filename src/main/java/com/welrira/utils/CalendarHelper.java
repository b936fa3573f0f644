/*
 * Tests whether two calendars fall on the same day, treating two nulls as a match.
 */
package com.welrira.utils;

import java.util.Calendar;

public final class CalendarHelper
{
	public enum Relation
	{
		PAST,
		YESTERDAY,
		TODAY,
		TOMORROW,
		FUTURE,
	}

	public static boolean isSameDay(Calendar date1, Calendar date2)
	{
		// One null gives false; otherwise YEAR and DAY_OF_YEAR must match as each calendar reports
		// them in its own time zone.
		return (date1 == null && date2 == null)
				|| (date1 != null && date2 != null)
				&& (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR));
	}
}
