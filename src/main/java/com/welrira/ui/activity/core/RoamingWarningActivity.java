/*
 * Shows a RoamingDialog over an otherwise empty activity and closes the activity when the dialog
 * asks to be dismissed; the other DialogHost callbacks and showRoamingWarn do nothing here.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.ui.activity.dialogs.DialogHost;
import com.welrira.ui.activity.dialogs.RoamingDialog;

public class RoamingWarningActivity extends BaseActivity implements DialogHost {
   @Override
   public final void onDismissed() {
   }

   @Override
   public final void onResult(ProviderGroup providerGroup) {
   }

   @Override
   public final void onDeclined() {
   }

   @Override
   public final void onSelected(Integer value) {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The fromSettings extra is false unless the activity came from startFromSettings.
      RoamingDialog.newInstance(this.getIntent().getBooleanExtra("fromSettings", false), R.string.data_roaming_warning, null).show(this.getSupportFragmentManager(), "roaming");
   }

   @Override
   public final void onDismissRequested() {
      // Dismissing the dialog ends the whole activity, since the activity has no content of its
      // own.
      this.finish();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void showRoamingWarn() {
   }

   public static void start(Activity activity) {
      activity.startActivity(new Intent(activity, RoamingWarningActivity.class));
   }

   public static void startFromSettings(Activity activity) {
      activity.startActivity((new Intent(activity, RoamingWarningActivity.class)).putExtra("fromSettings", true));
   }
}
