/*
 * Tags list entries as a point, a hint or an add-home entry; isPoint is true only for POINT.
 */
package com.welrira.ui.utils;

public interface IPointListItem {
	enum IPointListItemType {
		POINT,
		HINT,
		ADD_HOME;

		public final boolean isPoint() {
			return this == POINT;
		}
	}

	IPointListItemType getItemType();
}
