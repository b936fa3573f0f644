package com.welrira.ui.activity.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Common base for the dialog fragments in this package.
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Enables or disables the given view, if present.
     *
     * @param value - true if widget should be enabled
     */
    public static void setViewEnabled(boolean value, View view) {
        // Null views are skipped, so callers may pass optional widgets directly.
        if (view != null) {
            view.setEnabled(value);
        }
    }

}
