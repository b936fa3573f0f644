/*
 * A configuration listener that can also register other listeners.
 */
package com.welrira.configchange;

public interface ListenerRegistry extends ConfigurationListener {

    void addListener(ConfigurationListener configurationListener);
}
