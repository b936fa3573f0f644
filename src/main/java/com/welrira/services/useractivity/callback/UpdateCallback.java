/*
 * A callback with one notification method, onUpdate, that takes no arguments and returns nothing.
 */
package com.welrira.services.useractivity.callback;

public interface UpdateCallback {
    void onUpdate();
}
