package com.welrira.j.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrira.j.platform.api.EnvironmentApi;

/**
 * Wraps an Android Context so callers depend on EnvironmentApi and not on Context directly.
 */
public final class AndroidEnvironment implements EnvironmentApi {

    private final Context context;

    public AndroidEnvironment(Context context) {
        this.context = context;
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final String getString(int id, Object... args) {
        // Formats the resource string with args as format arguments.
        return context.getString(id, args);
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name) {
        // The preferences file is private to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
