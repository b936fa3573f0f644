/*
 * Lays children out left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures children, counts rows and records one shared row height.
 * onLayout then repeats the wrapping walk and advances every row by that height. Spacing comes
 * from each child's FlowLayoutParams, which generateLayoutParams always sets to one pixel each
 * way, while getDefaultParams offers dimension-based spacing to pass to addView.
 */
package com.welrira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;

/**
 * Layout similar to FlowLayout (JavaSwing) - it places every child in row until
 * there is no more space. Then places children in other row.
 *
 */
public class FlowLayout extends ViewGroup {
	/**
	 * Row index to number of children placed in that row, rebuilt on each measure.
	 */
	private SparseIntArray rowItemCounts = new SparseIntArray();
	/**
	 * Tallest child height plus its vertical spacing over all children; onLayout uses it as the
	 * step between every row.
	 */
	private int rowHeight;

	private int rowCount;

	public static final class FlowLayoutParams extends LayoutParams {
		public final int horizontalSpacing;
		public final int verticalSpacing;

		public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(0, 0);

			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Padding is subtracted from the available width and x starts at the left padding, so
		// wrapping compares against the left padding plus the available width.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

		int cnt = getChildCount();
		int maxHeight = 0;
		int x = getPaddingLeft();
		int y = getPaddingTop();

		rowCount = 1;
		rowItemCounts.clear();

		// Under AT_MOST, children may be as tall as the available height; in any other mode,
		// EXACTLY included, they are measured without a height limit.
		int childHeightSpec = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST) :
				      MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < cnt; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lpPlain = child.getLayoutParams();
				// Every child carries FlowLayoutParams; generateLayoutParams turns inflated or
				// plain layout params into them.
				FlowLayoutParams lp = (FlowLayoutParams) lpPlain;
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
						childHeightSpec);
				int childWidth = child.getMeasuredWidth();
				// maxHeight is never reset per row, so each wrap advances y by the tallest child
				// seen so far, not just the tallest in the row being closed.
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.verticalSpacing);

				// With width 300, zero padding, spacing 1 and three 120-wide children, x goes 0,
				// 121, then 242 + 120 = 362 > 300, so the third child starts row 2 and
				// rowItemCounts becomes {0: 2, 1: 1}.
				if (x + childWidth > getPaddingLeft() + width) {
					x = getPaddingLeft();
					y += maxHeight;
					rowCount++;
				}

				rowItemCounts.put(rowCount - 1, rowItemCounts.get(rowCount - 1) + 1);
				x += childWidth + lp.horizontalSpacing;
			}
		}

		rowHeight = maxHeight;

		int measuredWidth = width;
		// UNSPECIFIED takes the content height (y plus the last row), AT_MOST takes it only when
		// smaller than the available height, and every other case returns the available height.
		int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ?
				y + maxHeight :
				y + maxHeight < height && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
						y + maxHeight :
						height;

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public int getRowsCount() {
		return rowCount;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// One pixel of horizontal and vertical spacing; both generateLayoutParams overrides return
		// this too, discarding inflated attributes and any params passed in.
		return new FlowLayoutParams(1, 1);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return generateDefaultLayoutParams();
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Lets addView keep FlowLayoutParams passed by callers, such as those from
		// getDefaultParams, instead of converting them.
		return p instanceof FlowLayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cnt = getChildCount();
		// Rows are placed by an x walk like the one in onMeasure, but every wrap moves down by the
		// shared rowHeight.
		int width = r - l;
		int x = getPaddingLeft();
		int y = getPaddingTop();

		for (int i = 0; i < cnt; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();

				LayoutParams lpPlain = child.getLayoutParams();
				FlowLayoutParams lp = (FlowLayoutParams) lpPlain;

				if (x + w > getPaddingLeft() + width) {
					x = getPaddingLeft();
					y += rowHeight;
				}

				child.layout(x, y, x + w, y + h);
				x += w + lp.horizontalSpacing;
			}
		}
	}

	/**
	 * The dimension values are cast to int, dropping any fraction.
	 */
	public final FlowLayoutParams getDefaultParams() {
		return new FlowLayoutParams(
				(int) getResources().getDimension(R.dimen.flow_layout_default_horizontal_spacing),
				(int) getResources().getDimension(R.dimen.flow_layout_default_vertical_spacing));
	}
}
