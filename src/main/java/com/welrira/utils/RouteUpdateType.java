/*
 * Kinds of route update, each fixed with a notifiable flag; four of the nine are not notifiable.
 */
package com.welrira.utils;

public enum RouteUpdateType
{
	ALTERNATIVE_COUCH_MODE		(true),
	ALTERNATIVE_SINGLE_ROUTE	(true),
	STATUS_NEW_ROUTE			(true),
	STATUS_CURRENT_ROUTE		(false),
	CHANGED_TO_LIVE_ROUTE		(true),
	LIVE_ROUTE_SKIPPED			(false),
	LIVE_ROUTE_REQUESTER		(false),
	ROUTE_STORE_OPENING_JOB		(false),

	OTHER						(true)
	;

	public final boolean notifiable;

	RouteUpdateType(boolean notifiable)
	{
		this.notifiable = notifiable;
	}
}
