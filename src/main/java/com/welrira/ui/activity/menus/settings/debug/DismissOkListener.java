/*
 * Dialog button handler that closes the dialog whatever button index it receives; the stored
 * activity is never read.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;

/**
 * OK just dismisses the dialog.
 */
final class DismissOkListener implements DialogInterface.OnClickListener {
   final SettingsDebugActivity activity;

   DismissOkListener(SettingsDebugActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
