/*
 * Lets a menu item tell its owner whether to show the notify indicator.
 */
package com.welrira.ui.controller;

public interface SliderMenuNotifier {

	void setNotified(boolean toNotify);
}
