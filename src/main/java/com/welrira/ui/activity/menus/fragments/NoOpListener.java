package com.welrira.ui.activity.menus.fragments;

import com.welrira.ui.controller.MenuActionSource;

/**
 * A non-null listener instance which doesn't do anything.
 */
final class NoOpListener implements MenuActionSource.ActionListener {
	
	/**
	 * Shared single instance. The constructor is private, so this is the only one.
	 */
	static final MenuActionSource.ActionListener INSTANCE = new NoOpListener();

	@Override
	public void onAction(@SuppressWarnings("unused") final int action) {
		/* do nothing */
	}

	private NoOpListener() {
	}
	
}
