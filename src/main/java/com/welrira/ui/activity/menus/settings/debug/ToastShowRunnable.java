/*
 * Carries the activity, used as the toast context, and the text to show; the text is fixed at
 * construction.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.widget.Toast;

/**
 * Shows a long toast; it is posted via the handler so it runs on the UI thread.
 */
final class ToastShowRunnable implements Runnable {
   final SettingsDebugActivity activity;
   final String message;

   ToastShowRunnable(SettingsDebugActivity activity, String message) {
      this.activity = activity;
      this.message = message;
   }

   @Override
   public final void run() {
      // 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, this.message, 1).show();
   }
}
