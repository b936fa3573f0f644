package com.welrira.j.contracts;

import android.view.View;

/**
 * Binds to a view and releases it again through detach().
 */
public interface ViewBinder {
    void detach();

    void attachView(View view);
}
