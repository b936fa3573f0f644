/*
 * Dialog button handler that hands the stored file back to browseFile on the debug activity,
 * whichever button was pressed.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;

import java.io.File;

/**
 * Returns from the image view to the listing of the image's folder.
 */
final class ImageBackOkListener implements DialogInterface.OnClickListener {
   final SettingsDebugActivity activity;
   final File file;

   ImageBackOkListener(SettingsDebugActivity activity, File file) {
      this.activity = activity;
      this.file = file;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // browseFile gets the file itself, not its parent folder.
      SettingsDebugActivity.browseFile(this.activity, this.file);
   }
}
