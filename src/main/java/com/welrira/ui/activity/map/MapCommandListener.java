/*
 * Single-method callback through which map controls hand each Command to their handler.
 */
package com.welrira.ui.activity.map;

import com.welrira.ui.mapview.Command;

/**
 * Carries out a command from the map's buttons or menu.
 */
public interface MapCommandListener {

	void onCommand(Command command);
}
