/*
 * Displays text passed in through the "eula.extra" string extra in the settings_eula layout's text
 * view; the text is set once in onCreate and never reloaded.
 */
package com.welrira.ui.activity.menus.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;

public class SettingsEulaActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_eula);

        String eula = getIntent().getStringExtra("eula.extra");

        TextView eulaText = (TextView) findViewById(R.id.eula_text);
        eulaText.setText(eula);
    }
}
