/*
 * Each maneuver list row holder reports a Type, and each Type carries the layout resource for that
 * kind of row.
 */
package com.welrira.ui.activity.misc;

import com.welrira.Orange.R;

public interface IManeuverListItemHolder {

	Type getType();

	static enum Type {
		SIMPLE(R.layout.maneuver_simple_holder),
		DOUBLE_TEXT(R.layout.maneuver_double_text_holder),
		DOUBLE_ICON(R.layout.maneuver_flow_holder),
		WAYPOINTS(R.layout.maneuver_waypoints_holder),
		WARNINGS(R.layout.maneuver_warnings_holder),
		PARKINGS(R.layout.maneuver_car_parks_holder),
		DEFAULT(R.layout.points_list_item),
		TUTORIAL(R.layout.tutorial_layout);

		/**
		 * Layout resource id, fixed per constant.
		 */
		public final int layoutRes;

		Type(int layoutRes) {
			this.layoutRes = layoutRes;
		}
	}

}
