/*
 * setListAdapter fills each list and fixes its height to the sum of its rows and dividers,
 * recording the hidden list's full height as expandedHeight. setIndicatorVisibility decides
 * whether taps do anything. onClick builds a height animator between collapsedHeight and
 * expandedHeight and attaches a frame listener that calls back into notifyHeightChanged, which
 * rotates the indicator in step. expanded flips when the animation starts, not when it ends.
 */
package com.welrira.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrira.Orange.R;

/**
 * A box with an always visible list and a hidden list below it. A tap on the box, when the
 * indicator is shown, animates the hidden list open or closed and turns the indicator with it.
 */
public class ExpandableLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Height of the hidden list when open; set by setListAdapter and read by the animation
	 * listeners.
	 */
	int expandedHeight;
	/**
	 * Always 0 once setListAdapter has filled the hidden list.
	 */
	int collapsedHeight;
	private boolean expanded;
	/**
	 * False until setIndicatorVisibility(true) is called; while it is false, onClick ignores taps.
	 */
	private boolean expandable;

	public ExpandableLayout(Context context) {
		super(context);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The box listens to its own clicks once inflated, so a tap on it that no child handles
		// reaches onClick.
		setOnClickListener(this);
	}

	/**
	 * Puts the adapter into the list with the given id; the list shows all its rows, since the box
	 * itself does not scroll. The hidden list starts closed.
	 */
	public final void setListAdapter(int listViewId, ListAdapter adapter) {
		ListView list = (ListView) findViewById(listViewId);
		list.setAdapter(adapter);
		int height = 0;
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			row.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		// Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 =
		// 124.
		height += list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = list.getLayoutParams();
		if (listViewId == R.id.hiddenList) {
			this.expandedHeight = height;
			this.collapsedHeight = 0;
			// The hidden list keeps its current open or closed state when it gets a new adapter.
			params.height = this.expanded ? height : 0;
		} else {
			params.height = height;
		}
		list.setLayoutParams(params);
	}

	/**
	 * The indicator is shown only when there is something to open; without it taps do nothing.
	 */
	public final void setIndicatorVisibility(boolean visible) {
		this.expandable = visible;
		View indicator = findViewById(R.id.expand_indicator);
		if (indicator != null) {
			indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		if (!this.expandable) {
			return;
		}
		View hidden = findViewById(R.id.hiddenList);
		ValueAnimator animator;
		if (this.expanded) {
			animator = ValueAnimator.ofInt(this.expandedHeight, this.collapsedHeight);
			animator.addUpdateListener(new CollapseAnimationListener(this, hidden));
		} else {
			animator = ValueAnimator.ofInt(this.collapsedHeight, this.expandedHeight);
			animator.addUpdateListener(new ExpandAnimationListener(this, hidden));
		}
		// Flipped before the animation runs, so a second tap during an animation starts the
		// opposite animation from the full end height.
		this.expanded = !this.expanded;
		animator.start();
	}

	/**
	 * Called on every animation frame with the whole height range and the current height of the
	 * hidden list: the indicator turns from pointing down (closed) to pointing up (open).
	 */
	final void notifyHeightChanged(int range, int current) {
		View indicator = findViewById(R.id.expand_indicator);
		if (indicator != null && range > 0) {
			// Example: a range of 124 and a current height of 62 give 90 degrees. A range of 0, as
			// with an empty hidden list, leaves the indicator untouched and avoids dividing by
			// zero.
			indicator.setRotation(180f * (current - this.collapsedHeight) / range);
		}
	}
}
