/*
 * Shows a single agreement screen whose checkbox follows the INDIVIDUAL_CT_AGREEMENT preference.
 * Once the context service is bound, the checkbox is set from the stored value and registered on
 * the preferences so it tracks later changes. The positive button calls notifyMyCtEnabled(false)
 * and closes the screen. Other code opens it through start.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.RegulatoryHelper;

public class CtAgreementActivity extends BaseActivity
    implements RegulatoryHelper.ButtonListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_ct_agreement);
  }

  @Override
  protected void onServiceBound(boolean firstBinding, ContextService service) {
    super.onServiceBound(firstBinding, service);
    // Preferences are read here, after the service binding, rather than in onCreate, which only
    // inflates the layout.
    final MyCtCheckbox myCtCheckbox = (MyCtCheckbox)findViewById(R.id.my_ct_checkbox);
    myCtCheckbox.setChecked(
        getPreferences().getBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT));
    // Registering the checkbox as a preferences listener keeps it in step with changes made while
    // the screen is open.
    getPreferences().addListener(myCtCheckbox);
  }

  @Override
  public final void onButton(RegulatoryHelper.Button button) {
    // Only POSITIVE is handled; any other button leaves the screen open and changes nothing.
    switch (button) {
      case POSITIVE:
        notifyMyCtEnabled(false);
        this.finish();
        break;
    }
  }

  public static void start(Context from) {
    from.startActivity(new Intent(from, CtAgreementActivity.class));
  }

}
