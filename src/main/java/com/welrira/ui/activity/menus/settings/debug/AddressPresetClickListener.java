/*
 * Copies the tapped preset button's label into the debug screen's address field, so a preset can
 * still be edited before it is saved.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * A preset button puts its own label into the address field.
 */
final class AddressPresetClickListener implements View.OnClickListener {
   final SettingsDebugActivity activity;
   final EditText addressText;

   AddressPresetClickListener(SettingsDebugActivity activity, EditText addressText) {
      this.activity = activity;
      this.addressText = addressText;
   }

   @Override
   public final void onClick(View view) {
      // The clicked view must be a Button, or the cast throws.
      this.addressText.setText(((Button) view).getText());
   }
}
