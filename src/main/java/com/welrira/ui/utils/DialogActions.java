/*
 * Menu actions for route point dialogs, each tied to a label string resource, with helpers that
 * convert between action lists and their localized label arrays. Converting a list to labels and
 * back gives the same actions as long as no two actions share a label text.
 */
package com.welrira.ui.utils;

import android.content.res.Resources;

import com.welrira.Orange.R;

import java.util.ArrayList;
import java.util.List;

public enum DialogActions {

	ACTION_RECENT_POINTS(R.string.route_point_ss_recent),
	ACTION_FAVORITE_POINTS(R.string.route_point_ss_my_point),
	ACTION_NEW_COORDINATES(R.string.route_point_ss_new_coord),
	ACTION_FROM_MAP(R.string.route_point_ss_from_map),
	ACTION_MOVE_UP(R.string.waypoint_move_up),
	ACTION_MOVE_DOWN(R.string.waypoint_move_down),
	@Deprecated
	ACTION_MONAPI(R.string.monapi_received),
	ACTION_SERVICE_TIME(R.string.waypoint_service_time),
	ACTION_DELETE_SERVICE_TIME(R.string.delete_service_time),
	ACTION_DELETE_WAYPOINT(R.string.delete_waypoint);

	private final int labelResId;

	DialogActions(int labelResId) {
		this.labelResId = labelResId;
	}

	/**
	 * Keeps the input order, so label i belongs to items.get(i), and an empty list gives an empty
	 * array.
	 */
	public static String[] toLabels(Resources resources, List<DialogActions> items) {
		String[] result = new String[items.size()];

		for (int i = 0; i < result.length; i++) {
			result[i] = resources.getString(items.get(i).labelResId);
		}

		return result;
	}

	/**
	 * Reverse lookup that compares each label with every action's localized string. Labels that
	 * match no action are dropped, so the result can be shorter than the input, and a null label
	 * throws NullPointerException.
	 */
	public static ArrayList<DialogActions> fromLabels(Resources resources, String[] labels) {
		final ArrayList<DialogActions> result = new ArrayList<DialogActions>();

		for (int i = 0; i < labels.length; i++) {
			for (DialogActions action : DialogActions.values()) {
				// The break keeps only the first action in declaration order when two actions
				// resolve to the same text.
				if (labels[i].equals(resources.getString(action.labelResId))) {
					result.add(action);
					break;
				}
			}
		}

		return result;
	}
}
