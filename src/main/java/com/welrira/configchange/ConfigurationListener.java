/*
 * Callback for receiving a new device configuration.
 */
package com.welrira.configchange;

import android.content.res.Configuration;

public interface ConfigurationListener {

    void onConfigurationChanged(Configuration configuration);
}
