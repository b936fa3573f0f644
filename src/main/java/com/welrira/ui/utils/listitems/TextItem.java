/*
 * Text row in which the first argument becomes the title and the second is kept in extra.
 */
package com.welrira.ui.utils.listitems;

public final class TextItem extends ListItem {
	public final String extra;

	public TextItem(String extra, String value) {
		super(extra);
		this.extra = value;	
	}
	
	public TextItem(String value) {
		this(value, null);
	}
}
