/*
 * Base for objects that write their values into an Intent as extras.
 */
package com.welrira.services.core;

import android.content.Intent;

public abstract class IntentExtra {

   IntentExtra() {}

   abstract Intent applyTo(Intent intent);
}
