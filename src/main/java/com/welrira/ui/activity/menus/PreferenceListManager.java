/*
 * Keeps an ordered list of preferences and brings their checked state, selectability and widget
 * layout into line. applyPreferences takes these values from the stored settings, while
 * refreshDependencies takes selectability from the live dependency checkboxes. Both finish each
 * preference with updateLayout, which has to run after selectability is set. createConfirmDialog
 * does not use the list and builds a yes/no dialog with one toggleable row per item.
 */
package com.welrira.ui.activity.menus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.components.RadioButtonPreference;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.MultiItemRowLayout;

import java.util.ArrayList;

/**
 * Keeps a list of preferences, syncs their checked and selectable
 * state and widget layouts, and creates a multi-choice confirmation dialog.
 */
@SuppressLint("InflateParams")
public final class PreferenceListManager {
	
	private final CommonPreferenceActivity activity;
	/**
	 * Public and appended to in order. Duplicates are kept, so a preference added twice is
	 * processed twice.
	 */
	public final ArrayList<Preference> preferences;
	
	public PreferenceListManager(CommonPreferenceActivity activity) {
		this.activity = activity;
		this.preferences = new ArrayList<Preference>();
	}
	
	/**
	 * Null is ignored, so the result of a lookup that may fail can be passed straight in.
	 */
	public final void addPreference(@Nullable Preference preference) {
		if(preference != null)
			this.preferences.add(preference);
	}
	
	public final void applyPreferences() {
		for(Preference preference : this.preferences) {
			// A checkbox's state is read from the settings store under the key that
			// RegistryKeys.fromName derives from the preference key. A new store is created for
			// each read.
			if(preference instanceof CheckBoxPreference)
				((CheckBoxPreference)preference).setChecked(new DefaultSettingsStore(this.activity).getBoolean(RegistryKeys.fromName(this.activity, preference.getKey())));
			
			String dependency = preference.getDependency();
			// A preference with a dependency is selectable only while the stored boolean for the
			// dependency key is true.
			if(dependency != null)
				preference.setSelectable(new DefaultSettingsStore(this.activity).getBoolean(RegistryKeys.fromName(this.activity, dependency)));
			
			PreferenceListManager.updateLayout(preference, false);
		}
	}
	
	public final void addPreferenceByKey(String key) {
		Preference preference = this.activity.findPreference(key);
		if(preference != null)
			this.preferences.add(preference);
	}
	
	public final void refreshDependencies() {
		for(Preference preference : this.preferences) {
			String dependency = preference.getDependency();
			if(dependency != null) {
				// Expects the dependency key to name a CheckBoxPreference in this activity. Any
				// other type fails the cast, and a key that is not found yields null, so the next
				// line throws.
				CheckBoxPreference checkbox = (CheckBoxPreference)this.activity.findPreference(dependency);
				preference.setSelectable(checkbox.isChecked());
			}
			
			// Runs after the selectable state is set, because the widget layout depends on it.
			PreferenceListManager.updateLayout(preference, false);
		}
	}
	
	/**
	 * Uses the passed activity, not the one this manager holds, and always uses the user-reset
	 * title. The dialog keeps no selection state: each toggle is only reported through listener,
	 * so the caller has to track which items are checked before positive runs.
	 */
	public final Dialog createConfirmDialog(
			Activity activity,
			PreferenceListManager.CheckableItem[] items,
			PreferenceListManager.CheckedChangeListener listener,
			PreferenceListManager.PositiveCallback positive,
			PreferenceListManager.NegativeCallback negative) {
		AlertDialog.Builder builder = new AlertDialogBuilder(activity);
		builder.setTitle(R.string.user_reset);
		
		ViewGroup master = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.multi_choice_item_dialog, null);
		ViewGroup container = (ViewGroup)master.findViewById(R.id.container);
		builder.setView(master);
		
		for(int i=0; i<items.length; ++i) {
			MultiItemRowLayout row = new MultiItemRowLayout(activity);
			
			Button button = (Button)row.findViewById(R.id.clicker);
			
			final CheckedTextView checkBox = (CheckedTextView)row.findViewById(com.facebook.R.id.checkbox);
			LinearLayout separator = (LinearLayout)row.findViewById(R.id.separator);
			// Every row except the last shows a separator. With three items, rows 0 and 1 get one
			// and row 2 does not.
			separator.setVisibility(i != (items.length-1) ? View.VISIBLE : View.GONE);
			
			final PreferenceListManager.CheckableItem item = items[i];
			checkBox.setText(item.getTitle());
			checkBox.setChecked(item.isChecked());
			// The tag carries the item index so the click handler can report it as position.
			checkBox.setTag(i);
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View button) {
					// The row button receives the click, not the checkbox. Toggling first means
					// checked is the new state, so an unchecked item reports true.
					checkBox.toggle();
					boolean checked = checkBox.isChecked();
					int position = (Integer)checkBox.getTag();
					listener.onItemChecked(position, checked);
				}
			});
			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					
				}
			});
			
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					positive.onPositive();
				}
			});
			
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					negative.onNegative();
				}
			});
			
			container.addView(row);
		}
		
		return builder.create();
	}
	
	/**
	 * Picks one of four widget layouts from checked and selectable; for example, checked but not
	 * selectable gives the checked-disabled layout. reverse uses the opposite of the current
	 * checked state, and both callers in this class pass false. Preferences that are not
	 * checkboxes are left untouched.
	 */
	public static void updateLayout(Preference preference, boolean reverse) {
		if(preference instanceof CheckBoxPreference) {
			CheckBoxPreference checkbox = (CheckBoxPreference)preference;
			boolean checked = !reverse ? checkbox.isChecked() : !checkbox.isChecked();
			boolean selectable = checkbox.isSelectable();
			
			int checkedEnabled = R.layout.navi_checkbox_checked;
			int checkedDisabled = R.layout.navi_checkbox_checked_disabled;
			int uncheckedEnabled = R.layout.navi_checkbox_unchecked;
			int uncheckedDisabled = R.layout.navi_checkbox_unchecked_disabled;
			
			// A RadioButtonPreference that passed the CheckBoxPreference test swaps in the radio
			// button versions of the same four layouts.
			if(preference instanceof RadioButtonPreference) {
				checkedEnabled = R.layout.navi_radiobutton_checked;
				checkedDisabled = R.layout.navi_radiobutton_checked_disabled;
				uncheckedEnabled = R.layout.navi_radiobutton_unchecked;
				uncheckedDisabled = R.layout.navi_radiobutton_unchecked_disabled;
			}
			
			if(checked && selectable)
				checkbox.setWidgetLayoutResource(checkedEnabled);
			else if(checked && !selectable)
				checkbox.setWidgetLayoutResource(checkedDisabled);
			else if(!checked && selectable)
				checkbox.setWidgetLayoutResource(uncheckedEnabled);
			else if(!checked && !selectable)
				checkbox.setWidgetLayoutResource(uncheckedDisabled);
		}
	}
	
	public interface PreferenceTag {
		
	}
	
	public interface PositiveCallback {
		void onPositive();
	}
	
	public interface NegativeCallback {
		void onNegative();
	}
	
	public interface CheckedChangeListener {
		void onItemChecked(int position, boolean checked);
	}
	
	public interface CheckableItem {
		CharSequence getTitle();
		boolean isChecked();
	}
}
