/*
 * Lets a view take a single click listener set from outside.
 */
package com.welrira.view;

import android.view.View;

public interface ClickListenerHolder {
    void setClickListener(View.OnClickListener clickListener);
}
