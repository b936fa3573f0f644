/*
 * Declares an abstract route action whose subclasses run a command item against a fragment
 * activity.
 */
package com.welrira.ui.controller;

import android.support.v4.app.FragmentActivity;

import com.welrira.services.routeactions.RouteAction;

public abstract class CommandAction extends RouteAction {
    public abstract void execute(CommandItem item, FragmentActivity activity);
}
