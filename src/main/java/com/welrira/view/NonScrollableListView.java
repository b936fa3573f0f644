/*
 * ListView whose measured height grows to fit all its rows instead of being held to the parent's
 * height limit.
 */
package com.welrira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NonScrollableListView
	extends ListView
{
	public NonScrollableListView(Context context)
	{
		this(context, null);
	}

	public NonScrollableListView(Context context, AttributeSet attr)
	{
		this(context, attr, 0);
	}

	public NonScrollableListView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Swaps the parent's height spec for a very large AT_MOST limit so every row is measured;
		// the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST));
	}
}
