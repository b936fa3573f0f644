/*
 * Opens CtAgreementActivity from a settings account view, but only while that activity is resumed.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

final class CtAgreementClickListener implements View.OnClickListener {
  private final SettingsAccountActivity activity;

  CtAgreementClickListener(SettingsAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Clicks arriving while the activity is not resumed are dropped, so no agreement screen is
    // stacked over a paused activity.
    if (activity.getResumed())
      CtAgreementActivity.start(activity);
  }
}
