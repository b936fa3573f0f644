/*
 * Splits text at spaces and commas for MultiAutoCompleteTextView and records whether the cursor
 * sits in the first word.
 */
package com.welrira.ui.utils.hints;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public final class HintTokenizer implements MultiAutoCompleteTextView.Tokenizer {
	private static final char[] SEPARATORS = new char[] {' ', ','};
	/**
	 * Set by findTokenStart and read by SearchHintsAdapter.acceptsQuery; true when the cursor is
	 * at or before the first separator.
	 */
	boolean atTokenStart;

	@Override
	public final int findTokenStart(CharSequence text, int cursor) {
		// Example: in "Main St" with the cursor at 7, the first space at 4 gives startIndex 4, so
		// atTokenStart is false, and the backward scan returns 5.
		int startIndex = cursor;
		for (char separator : SEPARATORS) {
			if (text.toString().indexOf(separator) != -1) {
				startIndex = Math.min(startIndex, text.toString().indexOf(separator));
			}
		}
		atTokenStart = startIndex == -1 || cursor <= startIndex;

		int i = cursor;
		while (i > 0 && !isSeparator(text.charAt(i - 1))) {
			i--;
		}
		return i;
	}

	@Override
	public final int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		int len = text.length();
		while (i < len) {
			if (isSeparator(text.charAt(i))) {
				return i;
			} else {
				i++;
			}
		}
		return len;
	}

	@Override
	public final CharSequence terminateToken(CharSequence text) {
		int i = text.length();

		// Text must be non-empty; if it already ends in a space it is returned unchanged, and
		// otherwise spans are copied onto the extended copy.
		if (text.charAt(i - 1) == ' ') {
			return text;
		} else {
			if (text instanceof Spanned) {
				SpannableString sp = new SpannableString(text + " ");
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
						Object.class, sp, 0);
				return sp;
			} else {
				return text + " ";
			}
		}
	}

	private static boolean isSeparator(final char c) {
		for (char separator : SEPARATORS) {
			if (c == separator) {
				return true;
			}
		}
		return false;
	}
}
