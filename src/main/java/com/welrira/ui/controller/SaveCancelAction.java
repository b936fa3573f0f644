/*
 * Declares a route action with save and cancel callbacks and an execute step that runs against a
 * fragment activity, all left to subclasses.
 */
package com.welrira.ui.controller;

import android.support.v4.app.FragmentActivity;

import com.welrira.services.routeactions.RouteAction;

public abstract class SaveCancelAction extends RouteAction {
    public abstract void onSave();

    public abstract void onCancel();

    public abstract void execute(FragmentActivity activity);
}
