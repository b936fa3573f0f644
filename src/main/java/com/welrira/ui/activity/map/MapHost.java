/*
 * Because it extends MapViewModeProvider, a host both supplies the map's view mode and receives
 * user-action notifications.
 */
package com.welrira.ui.activity.map;

import com.welrira.services.map.MapViewModeProvider;

/**
 * The activity hosting the map: it tells which mode the map shows and takes the user's actions on
 * it, which close whatever overlay is open.
 */
public interface MapHost extends MapViewModeProvider {

	void onUserAction();
}
