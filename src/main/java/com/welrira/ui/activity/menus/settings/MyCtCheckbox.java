/*
 * Checkbox bound to the individual agreement setting, whose tick is driven by the settings store
 * rather than by taps. A tap on an unchecked box starts the regulatory activity for a result, and
 * a tap on a checked box asks for confirmation to turn it off. The box changes only when onChanged
 * sees the agreement key change.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.welrira.Orange.R;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.ui.activity.core.CTRegulatoryActivity;
import com.welrira.ui.activity.dialogs.ConfirmDialog;

public class MyCtCheckbox extends CheckBox implements SettingsStore.SettingsListener {
	
	private final OnTouchListener touchListener = new OnTouchListener() {		
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			boolean result = false;
			Context ctx = getContext();
			// Outside an AppCompatActivity the listener returns false, so the default click still
			// toggles the box.
			if(ctx instanceof AppCompatActivity) {
				AppCompatActivity activity = (AppCompatActivity) ctx;
				// Consuming ACTION_UP stops the default click from toggling the box. The state
				// changes only through onChanged.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(!isChecked()) {
						// Request code 1024 identifies this launch when the result comes back to
						// the activity.
						CTRegulatoryActivity.startForResult(activity, 1024);
					} else{						
						ConfirmDialog.newInstance(activity.getString(R.string.my_ct_off), activity.getString(R.string.my_ct_off_question))
						.show(activity.getSupportFragmentManager(), "regulatory");
					}
					result = true;
				}
			}
			return result;
		}
	};
	
	public MyCtCheckbox(Context context) {
		this(context, null, 0);	
	}

	public MyCtCheckbox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MyCtCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(touchListener);
	}

	@Override
	public final void onChanged(SettingsStore settingsStore, RegistryKey key) {		
		if(RegistryKeys.INDIVIDUAL_CT_AGREEMENT.equals(key)) {
			setChecked(settingsStore.getBoolean(key));
		}
	}
}
