/*
 * Beak selector with four travel modes. Child positions run 0 to 3, while each child's tag holds
 * its mode number 1 to 4. The base listener is set to findBeakIcon, which turns a position into
 * that mode number for modeListener; selectMode goes the other way, finding the child by tag and
 * selecting its position. The selected child stretches to fill spare width and shows its text, and
 * the others shrink to their content. setVisibleModes hides children whose mode is not among the
 * given route types.
 */
package com.welrira.ui.activity.misc;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.view.BeakSelector;

import java.util.Iterator;

public final class ModeSelectorView extends BeakSelector {

	public interface ModeListener {
		void onModeSelected(int mode);
	}

	public ModeListener modeListener;

	/**
	 * Holds the selected child position, not the mode number. It starts at -1.
	 */
	private int selectedMode = -1;
	private final SparseBooleanArray visibleModes;

	public ModeSelectorView(LinearLayout container) {
		super(container);
		this.visibleModes = new SparseBooleanArray();
		setItemWithIcon(0, R.string.mode_car, R.drawable.mode_car);
		setItemWithIcon(1, R.string.mode_pedestrian, R.drawable.mode_pedestrian);
		setItemWithIcon(2, R.string.mode_public_transport, R.drawable.mode_public_transport);
		setItemWithIcon(3, R.string.mode_bike, R.drawable.mode_bike);
		// The tags are the mode numbers that setVisibleModes compares with each route type's kind
		// and that selectMode looks up.
		getChild(0).setTag(1);
		getChild(1).setTag(2);
		getChild(2).setTag(3);
		getChild(3).setTag(4);
		listener = this::findBeakIcon;
	}

	public void findBeakIcon(int index) {
		int mode = (Integer) getChild(index).getTag();
		if (modeListener != null) {
			modeListener.onModeSelected(mode);
		}
	}

	@Override
	protected int getSelectedIndex() {
		return selectedMode;
	}

	@Override
	protected void onSelectionChanged(int index) {
		selectedMode = index;
	}

	@Override
	protected void setItemSelected(View child, boolean selected) {
		final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams originalLayoutParams = (LinearLayout.LayoutParams) layoutParams;
			// The copy keeps the width, height and margins while width and weight change. Gravity
			// is not part of that copy, so it is set separately.
			LinearLayout.LayoutParams modifiedLayoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
			modifiedLayoutParams.gravity = originalLayoutParams.gravity;
			// When selected, width 0 with weight 1 takes all the remaining space. Otherwise the
			// child wraps its content with no weight.
			if (selected) {
				modifiedLayoutParams.weight = 1;
				modifiedLayoutParams.width = 0;
			} else {
				modifiedLayoutParams.weight = 0;
				modifiedLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			child.setLayoutParams(modifiedLayoutParams);
			findBeakText(child).setVisibility(selected ? View.VISIBLE : View.GONE);
		}
		super.setItemSelected(child, selected);
	}

	public final void setVisibleModes(RouteTypes routeTypes) {
		// The set is rebuilt on each call, so any mode missing from routeTypes becomes hidden.
		this.visibleModes.clear();
		for (Iterator iterator = routeTypes.iterator(); iterator.hasNext();) {
			RouteType type = (RouteType) iterator.next();
			this.visibleModes.put(type.kind, true);
		}
		ViewGroup container = this.container;
		final int size = container.getChildCount();
		for (int i = 0; i < size; i++) {
			View child = container.getChildAt(i);
			int mode = (Integer) child.getTag();
			if (visibleModes.get(mode)) {
				child.setVisibility(View.VISIBLE);
			} else {
				child.setVisibility(View.GONE);
			}
		}
	}

	public final void selectMode(int mode) {
		ViewGroup container = this.container;
		View childToSelect = container.findViewWithTag(mode);
		// Modes with no matching tag are ignored.
		if (childToSelect != null) {
			select(container.indexOfChild(childToSelect));
		}
	}
}
