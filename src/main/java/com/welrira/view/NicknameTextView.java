/*
 * Autocomplete field whose filterNicks narrows the adapter's entries to the given text and opens
 * the dropdown.
 */
package com.welrira.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.util.AttributeSet;

public class NicknameTextView extends AppCompatAutoCompleteTextView {

	public NicknameTextView(Context context) {
		super(context);
	}

	public NicknameTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public NicknameTextView(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * Filter.filter works asynchronously, so the dropdown opens before the filtered list is
	 * published.
	 */
	public final void filterNicks(Editable editable) {
		getFilter().filter(editable);
		showDropDown();
	}

}
