/*
 * Base for rows drawn with a highlight style; subclasses supply a priority and build the row's
 * View from itemView.
 */
package com.welrira.utils;

import android.view.View;

public abstract class HighlightedRowItem
{
	public final HighlightType type;

	public enum HighlightType
	{
		BOLD(0), ICON(1), BACKGROUND(2), BOLD_BACKGROUND(3), VALUE(4), NONE(5), VALUE_ONLY(6);

		private final int code;

		HighlightType(int code)
		{
			this.code = code;
		}

		/**
		 * A null type throws NullPointerException.
		 */
		public static int codeOf(HighlightType type)
		{
			return type.code;
		}
	}

	public HighlightedRowItem(HighlightType type)
	{
		this.type = type;
	}


	public abstract int getPriority();

	public abstract View buildView(View itemView);
}
