package com.welrira.ui.controller;

import com.welrira.resources.ResourceIds;

/**
 * Each command carries the string resource id used as its label.
 */
public enum CommandItem {

	NAVIGATE(ResourceIds.StringIds.navigate),
	EDIT(ResourceIds.StringIds.edit),
	COPY(ResourceIds.StringIds.copy),
	DELETE(ResourceIds.StringIds.delete),
	DETAILS(ResourceIds.StringIds.details),
	RENAME(ResourceIds.StringIds.rename);
	
	public final int labelResId;
	
	private CommandItem(int labelResId) {
		this.labelResId = labelResId;
	}

}
