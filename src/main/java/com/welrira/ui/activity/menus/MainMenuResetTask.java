/*
 * When run, clears the main menu's exit state by nulling exitToast and setting exitRequested to
 * false.
 */
package com.welrira.ui.activity.menus;

final class MainMenuResetTask implements Runnable {

	private final MainMenuActivity activity;

	MainMenuResetTask(MainMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.exitToast = null;
		this.activity.exitRequested = false;
	}
}
