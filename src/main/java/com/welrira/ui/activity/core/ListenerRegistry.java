/*
 * Lets a ServiceListener detach itself from the registry it was given in attach.
 */
package com.welrira.ui.activity.core;

public interface ListenerRegistry {

    void unregister(ServiceListener listener);
}
