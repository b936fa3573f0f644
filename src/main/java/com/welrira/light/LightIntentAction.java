/*
 * Names the local broadcast actions that drive the light manager. Each constant gets a unique
 * action string built from its enum name.
 */
package com.welrira.light;

import android.content.Intent;
import android.content.IntentFilter;

public enum LightIntentAction {
    PERMANENT_ON,
    PERMANENT_OFF,
    EVENT,
    MANOUVRE,
    DIM_ENABLE,
    SET_MANUAL_BRIGHTNESS,
    AUTO_BRIGHTNESS,
    MANUAL_BRIGHTNESS,
    SMART_BRIGHTNESS,
    DAYTIME_SWITCH;

    private final String actionName = "com.welrira.actions.LIGHT_ACTION_" + name();

    public final Intent createIntent() {
        return new Intent(actionName);
    }

    public static LightIntentAction fromAction(String action) {
        for (final LightIntentAction intentAction : values()) {
            // This is a linear scan. An unknown or null action returns null, and LightManager's
            // receiver treats null as a non-light broadcast.
            if (intentAction.actionName.equals(action)) {
                return intentAction;
            }
        }
        return null;
    }

    public static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Every action is added so that one receiver gets all of them.
        for (final LightIntentAction intentAction : LightIntentAction.values()) {
            intentFilter.addAction(intentAction.actionName);
        }
        return intentFilter;
    }
}
