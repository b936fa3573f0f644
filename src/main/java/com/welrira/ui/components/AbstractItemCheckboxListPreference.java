/*
 * Shows a checkbox for each item a DataSupplier provides, inside a container view, and subclasses
 * supply the click and optional long-click listeners for each index. The supplier must be set
 * before the view is created, because onCreateView throws otherwise and initContainer reads from
 * it. The container field is null until that first creation, so refresh does nothing before it.
 * After the list changes, refresh appends a checkbox and removeItem drops one, and both keep
 * listener indexes in line with child positions.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welrira.Orange.R;

public abstract class AbstractItemCheckboxListPreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener{

	protected final Context context;
	/**
	 * Package-private so subclasses in this package can assign it. It must be non-null by the time
	 * onCreateView runs.
	 */
	DataSupplier dataSupplier;
        public ViewGroup container;

	public AbstractItemCheckboxListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AbstractItemCheckboxListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		if (dataSupplier == null){
			throw new IllegalStateException(DataSupplier.class + " dataSupplier must not be null!!! Call setDataSupplier when initializing " + this);
		}
		View view = super.onCreateView(parent);
		initContainer(view);
		return view;
	}
        
        @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public final void refresh() {
		if (container != null){
			// Adds only one checkbox, for the last supplier index. For example, with 3 children
			// and a count of 4, it adds index 3.
			if (container.getChildCount() != dataSupplier.getCount()){
				addCheckbox((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), dataSupplier.getCount() - 1);
				container.postInvalidate();
			}
		}
	}
	
	public final void removeItem(int index){
		container.removeViewAt(index);
		// Listeners capture their index when created, so every remaining child is rebound after a
		// removal. Removing index 1 of 3 moves the old index 2 to position 1. Here a null
		// long-click listener is set directly, unlike in addCheckbox.
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setOnClickListener(createClickListener(i));
			container.getChildAt(i).setOnLongClickListener(createLongClickListener(i));
		}
		container.postInvalidate();
	}

	protected View.OnLongClickListener createLongClickListener(int id) {
		return null;
	}

	private void initContainer(View view) {
		// The preference layout must contain a view with the checkbox_container id, or container
		// stays null.
		container = (ViewGroup) view.findViewById(R.id.checkbox_container);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < dataSupplier.getCount(); i++) {
			addCheckbox(inflater, i);
		}
	}

	private void addCheckbox(LayoutInflater inflater, int index) {
		// Inflated without a parent; the container supplies layout params in addView.
		CheckBox checkbox = (CheckBox) inflater.inflate(R.layout.warning_freq_checkbox_layout, null);
		checkbox.setText(dataSupplier.getLabel(index));
		checkbox.setChecked(dataSupplier.isChecked(index));
		container.addView(checkbox);
		checkbox.setOnClickListener(createClickListener(index));
		View.OnLongClickListener l = createLongClickListener(index);
		// The base createLongClickListener returns null, so by default checkboxes get no
		// long-click listener at all.
		if (l != null){
			checkbox.setOnLongClickListener(l);
		}
	}

	protected abstract View.OnClickListener createClickListener(int id);
}
