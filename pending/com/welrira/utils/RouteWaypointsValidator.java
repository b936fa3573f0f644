package com.welrira.utils;

import com.welrira.resources.ResourceIds;

public final class RouteWaypointsValidator
{
	/**
	 * messageId is null only for VALIDATED, which has no message to show.
	 */
	public enum ValidationResult
	{
		NEIGHBOUR_DUPLICATION(ResourceIds.StringIds.route_waypoints_validation_neighbour_duplication),
		VALIDATED(null),
		;

		public final Integer messageId;

		ValidationResult(Integer messageId)
		{
			this.messageId = messageId;
		}
	}
}
