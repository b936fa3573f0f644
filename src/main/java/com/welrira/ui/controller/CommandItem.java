/*
 * Commands offered on list items, each bound to the string resource used as its label.
 */
package com.welrira.ui.controller;

import com.welrira.Orange.R;

public enum CommandItem {

	NAVIGATE(R.string.navigate),
	EDIT(R.string.edit),
	COPY(R.string.copy),
	DELETE(R.string.delete),
	DETAILS(R.string.details),
	RENAME(R.string.rename);
	
	public final int labelResId;
	
	private CommandItem(int labelResId) {
		this.labelResId = labelResId;
	}

}
