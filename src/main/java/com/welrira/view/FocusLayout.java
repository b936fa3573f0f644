/*
 * Arranges visible children in one horizontal row and splits the width between them, optionally
 * letting one selected child keep its natural width. When the parent doesn't fix them, onMeasure
 * first works out its own width as the sum of the children and its height as the tallest child
 * once widths are assigned. It then measures every visible child with an exact width share.
 * onLayout places children left to right with their margins at those measured widths.
 * selectedIndex comes from a styled attribute or setSelectedIndex, and -1 means no selection.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;

public class FocusLayout extends ViewGroup {
	/**
	 * Index among all children, GONE ones included; -1 means no selection.
	 */
	private int selectedIndex;

	public FocusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FocusLayout, defStyle, 0);
		// Attribute index 0 of the FocusLayout styleable, defaulting to -1.
		selectedIndex = array.getInt(0, -1);
		array.recycle();
	}

	public FocusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FocusLayout);
		selectedIndex = array.getInt(0, -1);
		array.recycle();
	}

	public FocusLayout(Context context) {
		super(context);
		this.selectedIndex = -1;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// Triggers a new measure so the width split reflects the new selection.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only x moves: each child gets its left margin before it and its right margin after,
		// while its top is just the top padding plus its top margin.
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childTop = y;
				int rightMargin = 0;

				LayoutParams lp = child.getLayoutParams();
				if (lp instanceof MarginLayoutParams) {
					MarginLayoutParams mlp = (MarginLayoutParams) lp;

					childTop = y + mlp.topMargin;
					x += mlp.leftMargin;
					rightMargin = mlp.rightMargin;
				}

				child.layout(x,
					     childTop,
					     x + child.getMeasuredWidth(),
					     childTop + child.getMeasuredHeight());

				x += rightMargin + child.getMeasuredWidth();
			}
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Inflated children get MarginLayoutParams, which measuring and layout read for margins;
		// children with other params count as having no margins.
		return new MarginLayoutParams(getContext(), attrs);
	}

	/**
	 * <p>Logic:
	 * <ul>
	 * <li> if there are no views to display ({@code visibleViews == 0}) - the
	 * default measuring is used. </li>
	 * <li>
	 * if width mode is not {@code MeasureSpec.EXACTLY}, the needed width is the sum of
	 * the children widths with margins and padding. </li>
	 * <li>
	 * if height mode is not {@code MeasureSpec.EXACTLY}, the needed height is the
	 * highest child (with margins) plus padding. </li>
	 * <li>
	 * if a visible view is selected, there is more than one view to display and
	 * {@code selectedWidth * visibleViews > availableWidth}, the selected view keeps
	 * its own width and the other views share the rest equally; otherwise all views
	 * share the width equally. </li>
	 * </ul>
	 *
	 * @param widthMeasureSpec  horizontal space requirements as imposed by the
	 *                          parent.
	 * @param heightMeasureSpec vertical space requirements as imposed by the
	 *                          parent.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int childCount = getChildCount();
		int visibleViews = childCount;

		/* views that are GONE are not counted */
		for (int i = childCount - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				visibleViews--;
			}
		}

		if (visibleViews == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		final int paddingH = getPaddingLeft() + getPaddingRight();
		final int paddingV = getPaddingTop() + getPaddingBottom();

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int allocatedWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int allocatedHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Unbounded spec used to get children's natural sizes.
		final int STD_SIZE_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int calculatedWidth = allocatedWidth;
		int calculatedHeight = allocatedHeight;

		// selectedIndex must be -1 or a valid child index, since it goes straight to getChildAt; a
		// GONE selected child counts as no selection.
		final int selectedIndex = (this.selectedIndex != -1)
				? getChildAt(this.selectedIndex).getVisibility() != GONE
				? this.selectedIndex : -1 : -1;

		if (widthMode != MeasureSpec.EXACTLY) {
			int neededWidth = paddingH;
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					int leftMargin = 0;
					int rightMargin = 0;
					final LayoutParams lp = child.getLayoutParams();
					if (lp instanceof MarginLayoutParams) {
						MarginLayoutParams mlp = (MarginLayoutParams) lp;

						leftMargin = mlp.leftMargin;
						rightMargin = mlp.rightMargin;
					}
					// Measured unbounded, so the needed width is natural widths plus margins and
					// padding; e.g. total padding 10 and children 50 and 70 with no margins need
					// 130.
					child.measure(STD_SIZE_SPEC, STD_SIZE_SPEC);
					neededWidth += (child.getMeasuredWidth() + leftMargin + rightMargin);
				}
			}

			switch (widthMode) {
				case MeasureSpec.AT_MOST:
					// AT_MOST caps the natural width at the parent's size; under EXACTLY,
					// calculatedWidth keeps allocatedWidth.
					calculatedWidth = Math.min(allocatedWidth, neededWidth);
					break;
				case MeasureSpec.UNSPECIFIED:
					calculatedWidth = neededWidth;
					break;
			}
		}

		// Width left for children after padding, never negative.
		int availableWidth = Math.max(0, calculatedWidth - paddingH);

		// Height is worked out only when the parent doesn't fix it, by measuring each child at the
		// exact width it will get and taking the tallest plus margins.
		if (heightMode != MeasureSpec.EXACTLY) {
			int remainingWidth = availableWidth;
			int remainingViews = visibleViews;
			int selectedWidth = -1;

			if (selectedIndex != -1 && visibleViews > 1) {
				final View selectedView = getChildAt(selectedIndex);

				int leftMargin = 0;
				int rightMargin = 0;
				final LayoutParams lp = selectedView.getLayoutParams();
				if (lp instanceof MarginLayoutParams) {
					MarginLayoutParams mlp = (MarginLayoutParams) lp;
					leftMargin = mlp.leftMargin;
					rightMargin = mlp.rightMargin;
				}

				final int allocatedSelectedChildWidth = Math.max(0, availableWidth - leftMargin - rightMargin);

				selectedView.measure(MeasureSpec.makeMeasureSpec(allocatedSelectedChildWidth, MeasureSpec.AT_MOST), STD_SIZE_SPEC);
				selectedWidth = leftMargin + rightMargin + selectedView.getMeasuredWidth();
				// With availableWidth 300, 3 visible views and a selected child 120 wide, 360 >
				// 300, so it keeps 120 and the other two share 180; at 80 wide, 240 <= 300, so all
				// three get 100.
				if (selectedWidth * visibleViews > availableWidth) {
					remainingWidth = Math.max(0, availableWidth - selectedWidth);
					--remainingViews;
				} else {
					selectedWidth = -1;
				}
			}

			int neededHeight = 0;
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					int leftMargin = 0;
					int rightMargin = 0;
					int topMargin = 0;
					int bottomMargin = 0;
					final LayoutParams lp = child.getLayoutParams();
					if (lp instanceof MarginLayoutParams) {
						MarginLayoutParams mlp = (MarginLayoutParams) lp;
						leftMargin = mlp.leftMargin;
						rightMargin = mlp.rightMargin;
						topMargin = mlp.topMargin;
						bottomMargin = mlp.bottomMargin;
					}
					final int allocatedChildWidth;
					if (i == selectedIndex && selectedWidth != -1) {
						allocatedChildWidth = selectedWidth;
					} else {
						// Each view takes an integer share of what is left, so the remainder lands
						// on the later views: 100 over 3 views gives 33, 33 and 34.
						allocatedChildWidth = remainingWidth / remainingViews;
						remainingWidth -= allocatedChildWidth;
						--remainingViews;
					}

					final int allocatedChildWidthWithoutMargins = Math.max(0, allocatedChildWidth - leftMargin - rightMargin);

					final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(allocatedChildWidthWithoutMargins, MeasureSpec.EXACTLY);
					child.measure(childWidthMeasureSpec, STD_SIZE_SPEC);
					neededHeight = Math.max(neededHeight, child.getMeasuredHeight() + topMargin + bottomMargin);
				}
			}
			neededHeight += paddingV;

			switch (heightMode) {
				case MeasureSpec.AT_MOST:
					calculatedHeight = Math.min(allocatedHeight, neededHeight);
					break;
				case MeasureSpec.UNSPECIFIED:
					calculatedHeight = neededHeight;
					break;
			}
		}

		// Height left for children after padding, used as the AT_MOST bound in the final pass.
		int allocatedHeightWithoutPadding = Math.max(0, calculatedHeight - paddingV);

		int selectedWidth = -1;
		// The selection check is repeated with the final height as an AT_MOST bound, so it can
		// decide differently from the height pass; availableWidth and visibleViews then serve as
		// running remainders.
		if (selectedIndex != -1 && visibleViews > 1) {
			final View selectedView = getChildAt(selectedIndex);

			int leftMargin = 0;
			int rightMargin = 0;
			int topMargin = 0;
			int bottomMargin = 0;
			final LayoutParams lp = selectedView.getLayoutParams();
			if (lp instanceof MarginLayoutParams) {
				MarginLayoutParams mlp = (MarginLayoutParams) lp;
				leftMargin = mlp.leftMargin;
				rightMargin = mlp.rightMargin;
				topMargin = mlp.topMargin;
				bottomMargin = mlp.bottomMargin;
			}

			final int allocatedSelectedChildWidthWithoutMargins = Math.max(0, availableWidth - leftMargin - rightMargin);
			final int widthMeasureSpecAtMost = MeasureSpec.makeMeasureSpec(allocatedSelectedChildWidthWithoutMargins, MeasureSpec.AT_MOST);

			final int allocatedSelectedChildHeight = Math.max(0, allocatedHeightWithoutPadding - topMargin - bottomMargin);
			final int heightMeasureSpecAtMost = MeasureSpec.makeMeasureSpec(allocatedSelectedChildHeight, MeasureSpec.AT_MOST);

			selectedView.measure(widthMeasureSpecAtMost, heightMeasureSpecAtMost);

			selectedWidth = leftMargin + rightMargin + selectedView.getMeasuredWidth();
			if (selectedWidth * visibleViews > availableWidth) {
				availableWidth = Math.max(0, availableWidth - selectedWidth);
				--visibleViews;
			} else {
				selectedWidth = -1;
			}
		}

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int leftMargin = 0;
				int rightMargin = 0;
				int topMargin = 0;
				int bottomMargin = 0;
				final LayoutParams lp = child.getLayoutParams();
				if (lp instanceof MarginLayoutParams) {
					MarginLayoutParams mlp = (MarginLayoutParams) lp;
					leftMargin = mlp.leftMargin;
					rightMargin = mlp.rightMargin;
					topMargin = mlp.topMargin;
					bottomMargin = mlp.bottomMargin;
				}

				final int allocatedChildWidth;
				if (i == selectedIndex && selectedWidth != -1) {
					allocatedChildWidth = selectedWidth;
				} else {
					// Same remainder sharing as in the height pass; once the selected child is
					// excluded, visibleViews counts only the views still to be sized.
					allocatedChildWidth = availableWidth / visibleViews;
					availableWidth -= allocatedChildWidth;
					--visibleViews;
				}

				final int allocatedWidthWithoutMargin = Math.max(0, allocatedChildWidth - leftMargin - rightMargin);
				final int widthMeasureSpecExactly = MeasureSpec.makeMeasureSpec(allocatedWidthWithoutMargin, MeasureSpec.EXACTLY);
				// Width is exact; height is at most the space left after padding and the child's
				// vertical margins.
				final int heightMeasureSpecAtMost = MeasureSpec.makeMeasureSpec(Math.max(0, allocatedHeightWithoutPadding - topMargin - bottomMargin), MeasureSpec.AT_MOST);

				child.measure(widthMeasureSpecExactly, heightMeasureSpecAtMost);
			}
		}

		// Own size is the width and height reduced above, or the parent's sizes wherever its mode
		// was EXACTLY.
		setMeasuredDimension(calculatedWidth, calculatedHeight);
	}
}
