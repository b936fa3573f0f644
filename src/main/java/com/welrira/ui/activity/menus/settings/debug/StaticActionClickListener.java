/*
 * Shared stateless click handler, exposed as one static instance, whose every click calls the
 * activity's static logException.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

final class StaticActionClickListener implements View.OnClickListener {
    static final View.OnClickListener CLICK_LISTENER = new StaticActionClickListener();

    private StaticActionClickListener() {
    }

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity.logException();
    }
}
