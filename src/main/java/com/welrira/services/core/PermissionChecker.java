/*
 * Shows the location permission dialog when the caller allows asking and ACCESS_FINE_LOCATION is
 * missing, and reports whether it did, so the screen can wait for the answer.
 */
package com.welrira.services.core;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.welrira.ui.controller.PermissionsController;

/**
 * Asks for the runtime permission the service needs for its work, the location the navigation
 * follows. The answer reaches the screen's onRequestPermissionsResult under request code 1283, as
 * BaseActivity's own requests do.
 */
public final class PermissionChecker {

    /**
     * Fine and coarse are asked for together, but only ACCESS_FINE_LOCATION is passed to
     * lacksPermission, so a grant of coarse alone leads to asking again on the next call.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Asks for a missing location permission when request is set. Returns whether a request is
     * now shown, so the screen waits for the answer before it goes on.
     */
    public boolean checkPermissions(Activity activity, boolean request) {
        // With request false nothing is checked at all, because the && short-circuits, and false
        // comes back at once.
        if (request && PermissionsController.lacksPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, LOCATION, 1283);
            return true;
        }
        return false;
    }
}
