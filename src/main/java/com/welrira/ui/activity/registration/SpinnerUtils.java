/*
 * Fills an EditableSpinner from a StringArraySource and chooses the entry to select. The index of
 * the first item equal to source replaces the given choice and disables the spinner. With no match
 * and no choice, the selection is Integer.MAX_VALUE, and in wizard mode a non-blank unmatched
 * source is put into the adapter's last entry. populateSpinnerFromActivity passes the activity as
 * both the item source and the context.
 */
package com.welrira.ui.activity.registration;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.welrira.utils.Formatter;
import com.welrira.view.EditableSpinner;
import com.welrira.view.ExtraItemArrayAdapter;

public final class SpinnerUtils {
	public static int populateSpinnerFromActivity(RegistrationBaseActivity activity, Integer choice, EditableSpinner.SpinnerListener listener, boolean wizard, EditableSpinner spinner, String source) {
		return populateSpinner(activity, activity, choice, listener, wizard, spinner, source);
	}
	
	public static int populateSpinner(StringArraySource self, Context context, Integer choice, EditableSpinner.SpinnerListener listener, boolean wizard, EditableSpinner spinner, String source) {
		Integer bestChoice = choice;
		boolean valueIsOnList = false;
		
		// Only the first exact match counts. Example: items {"a","b","a"} with source "a" select
		// index 0.
		if (source != null) {
			for (int i = 0; i < self.getItems().length; i++) {
				if (source.equals(self.getItems()[i])) {
					bestChoice = Integer.valueOf(i);
					valueIsOnList = true;
					break;
				}
			}
		}
		
		// Example: no choice and an unmatched source give Integer.MAX_VALUE, which the wizard
		// branch below replaces.
		if (bestChoice == null) bestChoice = Integer.MAX_VALUE;
		
		final ExtraItemArrayAdapter<?> adapter;
		if (wizard) {
			adapter = new WizardFillDataActivity.OtherChoiceAdapter(context, self.getItems());
		} else {
			adapter = new ExtraItemArrayAdapter(context, self.getItems()); 
		} 
		spinner.setVisibility(View.VISIBLE);
		spinner.setAdapter(adapter);
		// A value found on the list locks the spinner; otherwise it stays editable.
		spinner.setEnabled(!valueIsOnList);
		spinner.setSelection(bestChoice);
		
		// a value that is not on the list is shown as the last, editable entry
		if (wizard && (bestChoice == Integer.MAX_VALUE) && Formatter.isNotBlank(source)) {
			// Example: an adapter count of 4 selects index 3, and setEmail receives the unmatched
			// source text.
			bestChoice = adapter.getCount() - 1;
			spinner.setSelection(bestChoice);
			spinner.setEmail(source);
		}
		
		if (listener != null) spinner.setSpinnerListener(listener);
		// Outside wizard mode this can still be Integer.MAX_VALUE when nothing matched and no
		// choice was given.
		return bestChoice;
	}
	/**
	 * No-op listener, so callers override only the callbacks they need; onValidityChanged is final
	 * and always stays a no-op.
	 */
	public static class SpinnerListenerAdapter implements EditableSpinner.SpinnerListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {};
		@Override
		public void onFocusChanged(boolean hasFocus) {};
		@Override
		public final void onValidityChanged(boolean valid) {};
	}
}
