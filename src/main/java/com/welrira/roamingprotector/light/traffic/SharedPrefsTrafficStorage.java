/*
 * Stores JsonSerializable values as JSON strings in the private "trafficPersistent" preferences
 * file, one string per key. save writes the value's JSON and applies it asynchronously, and load
 * rebuilds a value by reflection through the class's constructor that takes a JsonReader, falling
 * back to the given default.
 */
package com.welrira.roamingprotector.light.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class SharedPrefsTrafficStorage implements TrafficStorage {

    public final Context context;

    public SharedPrefsTrafficStorage(
            Context context) {
        this.context = context;
    }

    /**
     * apply returns before the write reaches disk, so a load right after it sees the new value in
     * memory, but a process kill before the write finishes can lose it.
     */
    @Override
    public final void save(String key, JsonSerializable value) {
        SharedPreferences sp = context.getSharedPreferences("trafficPersistent", Context.MODE_PRIVATE);

        StringWriter sw = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(sw);
        try {
            value.writeJson(jsonWriter).close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        sp.edit().putString(key, sw.toString()).apply();

        Object[] objs = {key, value};
    }

    /**
     * Returns def when the key is absent, or when the class has no public JsonReader constructor,
     * cannot be instantiated, or its constructor throws; other runtime exceptions, such as a
     * failed cast, propagate to the caller.
     */
    @Override
    public final JsonSerializable load(
            String key, Class classType, JsonSerializable def) {
        SharedPreferences sp = context.getSharedPreferences("trafficPersistent", Context.MODE_PRIVATE);
        String input = sp.getString(key, null);

        if (input != null) {
            StringReader sr = new StringReader(input);
            JsonReader jsonReader = new JsonReader(sr);

            try {
                // the stored type is rebuilt through its JsonReader constructor
                Constructor constructor = classType.getConstructor(JsonReader.class);
                def = (JsonSerializable) constructor.newInstance(jsonReader);
            } catch (NoSuchMethodException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InstantiationException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InvocationTargetException e) {
                ThrowableExtension.printStackTrace(e);
            }

            Object[] objs = {key, def};
        }

        return def;
    }
}
