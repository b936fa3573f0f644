/*
 * Click listener that calls navigateBack on the RegistrationLayout it was given.
 */
package com.welrira.view;

import android.view.View;

final class NavigateBackClickListener implements View.OnClickListener {
    private final RegistrationLayout layout;

    NavigateBackClickListener(RegistrationLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes back; the clicked view is ignored.
        layout.navigateBack();
    }
}
