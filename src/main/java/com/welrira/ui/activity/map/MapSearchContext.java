/*
 * The four contexts in which a map search is made.
 */
package com.welrira.ui.activity.map;

public enum MapSearchContext {
	DEFAULT, FAVORITES, SELECTION, ADD_POINT;
}
