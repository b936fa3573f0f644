/*
 * GridView that measures itself tall enough for all its rows, ignoring the height the parent
 * offers.
 */
package com.welrira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Gridview without scrolling system
 *
 *
 */
public class GridViewWithoutScroll extends GridView {
	public GridViewWithoutScroll(Context context) {
		super(context);
	}

	public GridViewWithoutScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithoutScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size makes GridView measure every row, so it reports
		// its full content height and never scrolls.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(16777215, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
