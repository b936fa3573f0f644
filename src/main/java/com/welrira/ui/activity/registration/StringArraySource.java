/*
 * Supplies the strings that SpinnerUtils matches against and shows in a spinner.
 */
package com.welrira.ui.activity.registration;

public interface StringArraySource {
	String[] getItems();
}
