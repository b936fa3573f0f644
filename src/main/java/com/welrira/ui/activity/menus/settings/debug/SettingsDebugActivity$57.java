package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;

/**
 * OK just dismisses the dialog.
 */
final class SettingsDebugActivity$57 implements DialogInterface.OnClickListener {
   final SettingsDebugActivity activity;

   SettingsDebugActivity$57(SettingsDebugActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
