/*
 * A row of RankingRadioButton children in which selectChild checks one button by index, unchecks
 * the rest and then reports the index to an optional listener.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welrira.Orange.R;

public class NaviRadioGroup extends LinearLayout {
	private final Resources resources;
	private OnCheckedChangeListener listener;
	public final Context context; 
	public final int padding;
	
	public NaviRadioGroup(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		resources = context.getResources();
		this.padding = (int)resources.getDimension(R.dimen.navi_padding_big);
	}
	
	public final void selectChild (final int index) {
		for (int i=0;i<getChildCount();i++) {
			// Every child must be a RankingRadioButton, or this cast fails.
			final RankingRadioButton button = (RankingRadioButton)getChildAt(i);
			button.setChecked(i==index);
		}
		if (listener!=null) {
			// Called on every selectChild call, even when the index is unchanged or out of range;
			// an out-of-range index leaves all buttons unchecked.
			listener.onCheckedChanged(index);
		}
	}

	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
		this.listener = listener;
	}
 
	public interface OnCheckedChangeListener {
		void onCheckedChanged(int index);
	}
}
