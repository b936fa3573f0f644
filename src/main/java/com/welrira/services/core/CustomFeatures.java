/*
 * Wraps a SettingsStore subclass that keeps its values in a separate preferences file and resolves
 * key names through CustomFeatureRegistryKeys instead of the default registry. The outer class
 * only creates one such store in its constructor and exposes it.
 */
package com.welrira.services.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.welrira.settings.CustomFeatureRegistryKeys;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.SettingsStore;

/**
 * Keeps custom feature settings in their own "com.welrira.customizable" preferences file.
 */
public class CustomFeatures {
    private static final String TAG = CustomFeatures.class.getSimpleName();
    public final CustomFeatureSettings settings;

    public static final class CustomFeatureSettings extends SettingsStore {
        CustomFeatureSettings(Context context) {
            super(context);
        }

        @Override
        public final SharedPreferences getPreferences(Context context) {
            return context.getSharedPreferences("com.welrira.customizable", Context.MODE_PRIVATE);
        }

        @Override
        public final RegistryKey findKey(Resources resources, String key) {
            // Key names are looked up only in the custom feature registry, so names from other
            // registries are not resolved here.
            return CustomFeatureRegistryKeys.findByName(resources, key);
        }
    }

    public CustomFeatures(Context context) {
        this.settings = new CustomFeatureSettings(context);
    }
}
