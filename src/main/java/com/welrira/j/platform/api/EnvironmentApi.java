package com.welrira.j.platform.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the Android context, its string resources and its shared preferences.
 */
public interface EnvironmentApi {

    Context getContext();

    String getString(int id, Object... args);

    SharedPreferences getSharedPreferences(String name);
}
