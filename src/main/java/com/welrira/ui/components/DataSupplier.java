/*
 * Every method except getCount takes a row index, so labels, ticked states and stored changes all
 * refer to a row by the same position.
 */
package com.welrira.ui.components;

/**
 * Source of the rows of a checkbox list preference: how many there are, their labels and whether
 * each is ticked.
 */
public interface DataSupplier {

	int getCount();

	CharSequence getLabel(int index);

	boolean isChecked(int index);

	/**
	 * Stores the state the user gave the row by ticking or unticking its checkbox.
	 */
	void setChecked(int index, boolean checked);
}
