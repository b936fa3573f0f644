/*
 * Contract for a settings key: it supplies a resource entry name and a resource id.
 */
package com.welrira.settings;

import android.content.res.Resources;

public interface RegistryKey {

    String getEntryName(Resources resources);

    int getResourceId();

}
