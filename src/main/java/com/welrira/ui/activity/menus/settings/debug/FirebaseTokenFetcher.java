/*
 * Reads the Firebase token on a worker thread and saves it under FIREBASE_TOKEN. It then asks the
 * registrar to send it, passing the activity's preferences and job executor, and finally posts a
 * message back through the activity's handler.
 */
package com.welrira.ui.activity.menus.settings.debug;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welrira.gcm.GcmTokenRegistrar;
import com.welrira.settings.RegistryKeys;

/**
 * Fetches the Firebase token off the main thread, saves it, sends it on, and shows it through the
 * handler.
 */
final class FirebaseTokenFetcher extends Thread {
   final SettingsDebugActivity activity;

   FirebaseTokenFetcher(SettingsDebugActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void run() {
      String token = FirebaseInstanceId.getInstance().getToken();
      // A null token still goes on, and the message then reads "Token: null".
      String message = "Token: " + token;
      this.activity.getPreferences().putString(RegistryKeys.FIREBASE_TOKEN, token);
      new GcmTokenRegistrar().sendFirebaseToken(this.activity.getPreferences(), this.activity.getJobExecutor());
      this.activity.handler.post(new StringActionRunnable(this, message));
   }
}
