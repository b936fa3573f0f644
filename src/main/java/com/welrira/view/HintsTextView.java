/*
 * Auto-complete field with two modes: a query mode that shows query text with a cursor and may
 * open its drop-down, and a hint mode that shows hint text from a TextProvider. dropDownAllowed
 * holds the mode. Focus changes and typing set it from canShowHints, showDropDown clears it so the
 * list opens once, and dismissDropDown sets it again. An input filter turns a typed newline into
 * the Done editor action, and optional listeners hear about focus and drop-down changes.
 */
package com.welrira.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;

import com.welrira.ui.utils.hints.BaseHintsAdapter;
import com.welrira.utils.Formatter;

/**
 * Auto-complete text view able to show hints when view is focused.
 *
 */
public final class HintsTextView extends AppCompatAutoCompleteTextView {
	private TextProvider textProvider;
	private DropDownNotifier dropDownNotifier;
	private FamilyInformer familyInformer;
	private FocusNotifier focusNotifier;

	public boolean hintsVisible;
	/**
	 * True while the drop-down may open; refreshText also reads it to choose between query text
	 * and hint text.
	 */
	public boolean dropDownAllowed;

	public HintsTextView(Context context) {
		super(context);
		initFilters();
	}

	public HintsTextView(Context context, AttributeSet set) {
		super(context, set);
		initFilters();
	}

	public HintsTextView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		initFilters();
	}

	private void initFilters() {
		setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// "\n".contains(source) is true for a newline and for an empty source such as a
				// deletion; both return an empty replacement, which drops the newline and leaves a
				// deletion unchanged.
				if (source != null && "\n".contains(source)) {
					if (Formatter.isNotEmpty(source)) {
						// Only a source that Formatter.isNotEmpty reports non-empty, the newline
						// itself, fires the Done action.
						onEditorAction(EditorInfo.IME_ACTION_DONE);
					}

					return "";
				}

				// Returning null keeps the source as typed.
				return null;
			}
		}});
	}

	public final void setTextProvider(TextProvider textProvider) {
		this.textProvider = textProvider;
	}

	public final void setDropDownNotifier(DropDownNotifier dropDownNotifier) {
		this.dropDownNotifier = dropDownNotifier;
	}

	public final void setFamilyInitializationInformer(FamilyInformer informer) {
		familyInformer = informer;
	}

	public final void setFocusNotifier(FocusNotifier notifier) {
		focusNotifier = notifier;
	}

	private boolean canShowHints() {
		// With no informer set, hints are always allowed.
		return familyInformer == null || familyInformer.isFamilyInitialized();
	}

	@Override
	public final void showDropDown() {
		if (dropDownAllowed) {
			// Cleared before showing, so a repeated showDropDown does nothing until
			// dismissDropDown resets the flag.
			dropDownAllowed = false;
			super.showDropDown();
			if (dropDownNotifier != null) {
				dropDownNotifier.onDropDownShown();
			}
		}
	}

	@Override
	public final void dismissDropDown() {
		dropDownAllowed = true;
		super.dismissDropDown();
		if (dropDownNotifier != null) {
			dropDownNotifier.onDropDownDismissed();
		}
	}

	public final void updateFocus(boolean hasFocus) {
		// Losing focus always leaves query mode; gaining it enters query mode only when
		// canShowHints allows.
		dropDownAllowed = hasFocus && canShowHints();

		refreshText();
		notifyFocus(hasFocus);
	}

	@Override
	protected final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateFocus(focused);
	}

	@Override
	protected final void performFiltering(CharSequence text, int keyCode) {
		// Typing re-enters query mode when allowed and tells the focus listener before the normal
		// filtering runs.
		dropDownAllowed = canShowHints();
		notifyFocus(dropDownAllowed);
		super.performFiltering(text, keyCode);
	}

	private void notifyFocus(boolean hasFocus) {
		if (focusNotifier != null) {
			focusNotifier.onFocusChanged(hasFocus);
		}
	}

	public final void refreshText() {
		if (dropDownAllowed) {
			if (textProvider != null) {
				setText(Formatter.nullToEmpty(textProvider.getQueryText(this)));
			}
			// The cursor goes to the end of the query text.
			setSelection(getText().length());
		} else {
			// Detaching the adapter while the hint text is set keeps AutoCompleteTextView from
			// filtering on it; the adapter must be a BaseHintsAdapter or null for this cast.
			BaseHintsAdapter hintsAdapter = (BaseHintsAdapter) getAdapter();
			setAdapter(null);
			if (textProvider != null) {
				setText(Formatter.nullToEmpty(textProvider.getHintText(this)));
			}
			setAdapter(hintsAdapter);
		}

		setCursorVisible(dropDownAllowed);
	}

	public final void setQueryMode(boolean fetchHistory) {
		dropDownAllowed = fetchHistory;
	}

	@Override
	public final void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		// A null listener is still wrapped, so clicks reach the wrapper and are ignored.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	public interface DropDownNotifier {
		void onDropDownShown();

		void onDropDownDismissed();
	}

	public interface TextProvider {
		String getQueryText(View view);

		String getHintText(View dropDown);
	}

	public interface FamilyInformer {
		boolean isFamilyInitialized();
	}

	public interface FocusNotifier {
		void onFocusChanged(boolean hasFocus);
	}
}
