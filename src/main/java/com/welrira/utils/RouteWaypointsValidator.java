/*
 * Waypoint validation outcomes, each holding an Integer messageId for its message, null for
 * VALIDATED.
 */
package com.welrira.utils;

import com.welrira.Orange.R;

public final class RouteWaypointsValidator
{
	public enum ValidationResult
	{
		NEIGHBOUR_DUPLICATION(R.string.route_waypoints_validation_neighbour_duplication),
		VALIDATED(null),
		;

		public final Integer messageId;

		ValidationResult(Integer messageId)
		{
			this.messageId = messageId;
		}
	}
}
