/*
 * Two ways of showing position on the map, each tied to the settings key that selects it.
 */
package com.welrira.ui.workflow.util;

import com.welrira.settings.RegistryKeys;

public enum ShowOnMapMode {
    COMPASS(RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_COMPASS),
    DIRECTION(RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_DIRECTION);
    public RegistryKeys registryKey;

    private ShowOnMapMode(RegistryKeys registryKey) {
        this.registryKey = registryKey;
    }
}
