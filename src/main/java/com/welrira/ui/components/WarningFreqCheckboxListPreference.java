/*
 * Checkbox list preference whose items come from SoundSettingsPreferences. bind fills parallel
 * label and checked arrays from the model and makes this object the base class's data supplier. A
 * click flips one entry through setChecked, which rebuilds the list of disabled distances from
 * warning_freq_order, stores it in the model and broadcasts the sound settings. When the frequency
 * preference changes, the arrays are refilled from the model and the shown checkboxes updated.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.SoundSettingsPreferences;

/**
 * One checkbox per warning distance: a ticked distance gets its voice message. The states come
 * from the sound model, and every change is stored there as the list of disabled distances.
 */
public class WarningFreqCheckboxListPreference extends AbstractItemCheckboxListPreference implements DataSupplier {

	private SoundSettingsPreferences model;
	private ListPreference frequencyPreference;
	private String[] labels;
	private boolean[] checked;

	public WarningFreqCheckboxListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WarningFreqCheckboxListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before the view is created, as the base class throws otherwise.
	 */
	public final void bind(SoundSettingsPreferences model, ListPreference frequencyPreference) {
		this.model = model;
		this.frequencyPreference = frequencyPreference;
		// Both arrays are sized from warningEnabled, so index i names the same distance in labels,
		// in checked and, in setChecked, in warning_freq_order.
		this.labels = new String[model.warningEnabled.length];
		this.checked = new boolean[model.warningEnabled.length];
		model.fillWarningItems(this.labels, this.checked);
		this.dataSupplier = this;
	}

	@Override
	public final int getCount() {
		return this.labels.length;
	}

	@Override
	public final CharSequence getLabel(int index) {
		return this.labels[index];
	}

	@Override
	public final boolean isChecked(int index) {
		return this.checked[index];
	}

	@Override
	public final void setChecked(int index, boolean checked) {
		this.checked[index] = checked;
		// The model keeps the distances that are switched off, in warning_freq_order order.
		int[] order = this.context.getResources().getIntArray(R.array.warning_freq_order);
		// Two passes: the first counts unchecked items to size the array, the second copies their
		// order values. For example checked = {true, false, true, false} gives count 2 and
		// disabled = {order[1], order[3]}.
		int count = 0;
		for (int i = 0; i < this.checked.length; i++) {
			if (!this.checked[i]) {
				count++;
			}
		}
		int[] disabled = new int[count];
		count = 0;
		for (int i = 0; i < this.checked.length; i++) {
			if (!this.checked[i]) {
				disabled[count++] = order[i];
			}
		}
		// Every change writes the whole disabled list, not just the toggled entry, and broadcasts
		// it at once.
		this.model.setWarningFrequencies(disabled);
		this.model.broadcastSoundSettings();
	}

	@Override
	protected final View.OnClickListener createClickListener(int id) {
		return new WarningFreqClickListener(this, id);
	}

	final void onItemClicked(int index) {
		// The new state goes through setChecked, so a click is stored in the model and broadcast
		// immediately.
		this.setChecked(index, !this.checked[index]);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A new frequency option may change the stored distances, so the boxes are read again.
		if (this.model != null && this.frequencyPreference != null && key.equals(this.frequencyPreference.getKey())) {
			this.model.fillWarningItems(this.labels, this.checked);
			if (this.container != null) {
				// The loop stops at the shorter of the child count and the array, and treats each
				// child as the CheckBox of the item at the same index.
				for (int i = 0; i < this.container.getChildCount() && i < this.checked.length; i++) {
					((CheckBox) this.container.getChildAt(i)).setChecked(this.checked[i]);
				}
			}
		}
	}
}
