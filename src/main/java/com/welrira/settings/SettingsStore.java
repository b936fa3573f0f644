/*
 * Wraps one SharedPreferences file in typed getters and setters keyed by RegistryKey constants.
 * Subclasses choose the file through getPreferences and the reverse key mapping through findKey.
 * Each accessor turns a key into its resource entry name, getters without an explicit default fall
 * back to the key's resource value, and each put commits at once. Arrays are stored as JSON array
 * text. The store registers itself as the file's change listener while it holds listeners, and
 * relays the changes whose key findKey resolves.
 */
package com.welrira.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An abstraction of settings storage mechanism. 
 */
public abstract class SettingsStore<T extends RegistryKey> implements OnSharedPreferenceChangeListener {

    private static final String TAG = DefaultSettingsStore.class.getSimpleName();
    
    public interface SettingsListener<D extends SettingsStore, B extends RegistryKey> {
        void onChanged(D settings, B key);
    }

    public final SharedPreferences prefs;

    private final Resources resources;

    /**
     * Guarded by its own monitor. addListener, removeListener, clearListeners and the change
     * handler all lock it before touching the list.
     */
    public final List<SettingsListener> listeners;

    /**
     * Per-listener key filter. The change handler calls such a listener only when the changed key
     * is in its list, on top of any call the listener gets through listeners.
     */
    public final Map<SettingsListener, List<RegistryKeys>> listenersByKey = new HashMap<SettingsListener, List<RegistryKeys>>();

    public SettingsStore(Context context) {

        this.resources = context.getResources();
        this.listeners = new ArrayList<SettingsListener>();
        // getPreferences runs from this constructor, before the subclass constructor body, so an
        // override may rely only on its context argument.
        this.prefs = getPreferences(context);

    }

    public abstract SharedPreferences getPreferences(Context context);

    /**
     * Returns null for an unknown entry name, and the change handler then ignores the change.
     */
    public abstract T findKey(Resources resources, String entryName);

    /**
     * True only when a value was stored, because the getters return the resource default when the
     * key is absent.
     */
    public final boolean hasValue(T key) {
        return prefs.contains(key.getEntryName(resources));
    }

    public final boolean hasMergedFlag() {
        return prefs.contains("com.pellevio.settings.MERGED.1");
    }

    /**
     * The fallback is read from the key's string resource, so the key must be declared with one.
     */
    public final String getString(T key) {
        return getString(key, resources.getString(key.getResourceId()));
    }

    public final String getString(T key, String defaultValue) {
        return prefs.getString(key.getEntryName(resources), defaultValue);
    }

    /**
     * A missing key reads as "[]" and gives an empty array, and unparsable text also gives an
     * empty array. JSONArray.getString coerces non-string elements, so [1,2] gives {"1","2"}.
     */
    public final String[] getStringArray(T key) {
        final String jsonArrayStr = prefs.getString(key.getEntryName(resources), "[]");
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            String[] stringArray = new String[jsonArray.length()];
            for (int i = 0; i < stringArray.length; i++) {
                stringArray[i] = jsonArray.getString(i);
            }
            return stringArray;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    /**
     * commit writes synchronously before returning, so each put blocks the calling thread on disk
     * I/O.
     */
    public final void putString(T key, String value) {
        prefs.edit().putString(key.getEntryName(resources), value).commit();
    }

    /**
     * Stores the array as JSON text, e.g. {"a","b"} becomes ["a","b"], which getStringArray parses
     * back.
     */
    public final void putStringArray(T key, String[] values) {
        prefs.edit().putString(key.getEntryName(resources), new JSONArray(Arrays.asList(values)).toString()).commit();
    }

    public final boolean getBoolean(T key) {
        return prefs.getBoolean(key.getEntryName(resources), resources.getBoolean(key.getResourceId()));
    }

    public final void putBoolean(T key, boolean value) {
        prefs.edit().putBoolean(key.getEntryName(resources), value).commit();
    }

    public final int getInt(T key) {
        return prefs.getInt(key.getEntryName(resources), resources.getInteger(key.getResourceId()));
    }

    /**
     * Reads a number kept as a string. A stored "15" gives 15, an absent key parses the string
     * resource default, and non-numeric text throws NumberFormatException.
     */
    public final int getIntFromString(T key) {
        return Integer.parseInt(prefs.getString(key.getEntryName(resources), resources.getString(key.getResourceId())));
    }

    public final void putInt(T key, int value) {
        prefs.edit().putInt(key.getEntryName(resources), value).commit();
    }

    /**
     * The default comes from an integer resource widened to float, e.g. 5 becomes 5.0f.
     */
    public final float getFloat(T key) {
        return prefs.getFloat(key.getEntryName(resources), resources.getInteger(key.getResourceId()));
    }

    public final void putFloat(T key, Float value) {
        prefs.edit().putFloat(key.getEntryName(resources), value).commit();
    }

    public final long getLong(T key) {
        return prefs.getLong(key.getEntryName(resources), resources.getInteger(key.getResourceId()));
    }

    public final void putLong(T key, long value) {
        prefs.edit().putLong(key.getEntryName(resources), value).commit();
    }

    /**
     * Built on getStringArray, so a missing or malformed value gives an empty array. An element
     * such as "1.5" makes Integer.valueOf throw NumberFormatException.
     */
    public final int[] getIntArray(T key) {
        String stringArray[] = getStringArray(key);
        int intArray[] = new int[stringArray.length];

        int index = 0;
        for (String currentString : stringArray) {
            intArray[index] = Integer.valueOf(currentString);
            index += 1;
        }

        return intArray;
    }

    /**
     * Each int is written as a decimal string, so {3,7} is stored as ["3","7"] and round-trips
     * through getIntArray.
     */
    public final void putIntArray(T key, int[] values) {
        String stringArray[] = new String[values.length];

        int index = 0;
        for (Integer currentValue : values) {
            stringArray[index] = Integer.toString(currentValue);
            index += 1;
        }
        putStringArray(key, stringArray);
    }

    /**
     * Longs are stored the same way. An element outside int range makes getIntArray throw when it
     * is read back.
     */
    public final void putLongArray(T key, long[] values) {
        String stringArray[] = new String[values.length];

        int index = 0;
        for (long currentValue : values) {
            stringArray[index] = Long.toString(currentValue);
            index += 1;
        }
        putStringArray(key, stringArray);
    }

    public final void remove(T key) {
        prefs.edit().remove(key.getEntryName(resources)).commit();
    }

    public final void addListener(SettingsListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        synchronized (this.listeners) {
            boolean shouldRegister = this.listeners.isEmpty() || this.listenersByKey.isEmpty();
            if (shouldRegister) {
                prefs.registerOnSharedPreferenceChangeListener(this);
            }
            // Duplicates are ignored, so this list calls a listener at most once per change.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public final void removeListener(SettingsListener listener) {
        synchronized (this.listeners) {
            // Unregisters only once both collections are empty. Removing a listener that is absent
            // changes nothing.
            if (this.listeners.remove(listener)) {
                // if we just removed last listener
                if (this.listeners.isEmpty() && this.listenersByKey.isEmpty()) {
                    prefs.unregisterOnSharedPreferenceChangeListener(this);
                }
            }
        }
    }

    public final void clearListeners() {
        synchronized (this.listeners) {
            // Both collections are emptied and the store unregistered only when the list has
            // entries. If the list is already empty, keyed listeners are kept.
            if (!this.listeners.isEmpty()) {
                this.listeners.clear();
                this.listenersByKey.clear();
                prefs.unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys that findKey cannot resolve, such as raw keys from putRawBoolean, produce no
        // callbacks.
        final T settingEntry = findKey(resources, key);
        if (settingEntry != null) {
            SettingsListener[] array;
            synchronized (this.listeners) {
                // The listeners are copied under the lock and called outside it, so a callback can
                // add or remove listeners without a ConcurrentModificationException.
                array = this.listeners.toArray(new SettingsListener[this.listeners.size()]);
            }
            for (SettingsListener listener : array) {
                listener.onChanged(this, settingEntry);
            }
            Map<SettingsListener, List<RegistryKeys>> copy;
            synchronized (this.listenersByKey) {
                copy = new HashMap<SettingsListener, List<RegistryKeys>>(this.listenersByKey);
            }
            for (Entry<SettingsListener, List<RegistryKeys>> entry : copy.entrySet()) {
                SettingsListener listener = entry.getKey();
                List<RegistryKeys> settings = entry.getValue();
                // A listener present in both collections is called twice for one change.
                if (settings.contains(settingEntry)) {
                    listener.onChanged(this, settingEntry);
                }
            }
        }
    }

    /**
     * Removes every entry in this file, raw keys included, so the getters fall back to resource
     * defaults.
     */
    public final void clear() {
        prefs.edit().clear().commit();
    }

    /**
     * Sets a shared preference to a given value. The <tt>key</tt> should be
     * human readable (and not localizable).
     * 
     * @param key
     *            key to set the value to
     * @param value
     *            the value to set the key to
     */
    public final void putRawBoolean(String key, boolean value) {
        // The raw key bypasses findKey, so change listeners hear of it only if the string equals
        // some key's entry name.
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Gets raw value. The <tt>key</tt> should be human readable (and not localizable).
     * 
     * @param key
     *            key to read the value from
     * @param defValResourceId
     *            default value to be fetched
     * @return true or false
     */
    public final boolean getBooleanDefault(String key, int defValResourceId) {
        return prefs.getBoolean(key, resources.getBoolean(defValResourceId));
    }
}
