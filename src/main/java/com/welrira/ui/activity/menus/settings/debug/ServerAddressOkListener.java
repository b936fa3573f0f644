/*
 * On OK, writes the address field's text to SERVERS_LIST_KEY and drops the current server
 * connection.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welrira.settings.RegistryKeys;

/**
 * Saves the entered address as the server list and reconnects, so the new server is used.
 */
final class ServerAddressOkListener implements DialogInterface.OnClickListener {
   final SettingsDebugActivity activity;
   final EditText addressText;

   ServerAddressOkListener(SettingsDebugActivity activity, EditText addressText) {
      this.activity = activity;
      this.addressText = addressText;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The text is saved as entered, with no trimming or checks, and replaces the whole stored
      // value.
      String address = this.addressText.getText().toString();
      this.activity.getPreferences().putString(RegistryKeys.SERVERS_LIST_KEY, address);
      // The disconnect comes after the write, so the saved address is already in place by then.
      this.activity.getContextService().serverConnectionManager.disconnect();
   }
}
