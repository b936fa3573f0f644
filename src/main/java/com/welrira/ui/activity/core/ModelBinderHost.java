/*
 * Lets a binder check which binder types a host accepts and reach the host FragmentActivity.
 */
package com.welrira.ui.activity.core;

import android.support.v4.app.FragmentActivity;

import com.welrira.ui.model.ModelBinder;

public interface ModelBinderHost {
    boolean supportsBinderType(ModelBinder.BinderType type);

    FragmentActivity getHostActivity();
}
