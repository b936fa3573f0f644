/*
 * Unless the parent fixes its height, the pager measures the page currently shown with no height
 * limit and takes that page's height. Selecting a page requests a new layout, so the height is
 * measured again.
 */
package com.welrira.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager whose height follows the page it shows, so it can sit inside a scrolling or wrapping
 * layout; a plain ViewPager would take all the space it is offered.
 */
public class DynamicViewPager extends ViewPager {

	public DynamicViewPager(Context context) {
		super(context);
		init();
	}

	public DynamicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A new page may have another height, so the pager measures itself again.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				requestLayout();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			View current = findCurrentPage();
			if (current != null) {
				// UNSPECIFIED lets the page report its full natural height; the width spec is
				// passed through unchanged.
				current.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = current.getMeasuredHeight();
			}
			// When no page is found the height becomes 0, and the parent class still receives an
			// EXACTLY spec.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The child laid out at the current page's scroll position, or null before the pages exist.
	 */
	private View findCurrentPage() {
		int left = getCurrentItem() * getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// While the width is 0, as before the first layout, the first child is returned.
			// Otherwise pages sit one width apart: at a width of 1080, page 2 is the child whose
			// left edge is 2160.
			if (getWidth() == 0 || child.getLeft() == left) {
				return child;
			}
		}
		return null;
	}
}
