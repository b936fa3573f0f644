/*
 * Callback told when the service changes, and handed a registry through which it can unregister
 * itself later.
 */
package com.welrira.ui.activity.core;

public interface ServiceListener {

    void onServiceChanged();

    void attach(ListenerRegistry contextService);
}
