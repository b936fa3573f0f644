/*
 * Observable visibility flag, starting true. setVisible always notifies, even when the value is
 * unchanged.
 */
package com.welrira.ui.model;

public final class VisibilityModel extends InfoModel {
	public boolean visible = true;

	public final void setVisible(boolean value) {
		visible = value;
		notifyObservers();
	}
}
