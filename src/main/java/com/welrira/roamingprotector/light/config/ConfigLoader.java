/*
 * Loads config limits on a background thread and hands them to the listener on the main thread.
 * load gets the URL from UrlSource, downloads the text and reads two longs from the JSON,
 * returning null whenever a step fails.
 */
package com.welrira.roamingprotector.light.config;

import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.logging.DebugLog;
import com.welrira.utils.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader extends AsyncTask {
    private final ConfigListener configListener;
    private final ConfigFetcher configFetcher;
    private final UrlSource urlSource;

    public ConfigLoader(ConfigListener configListener, ConfigFetcher configFetcher, UrlSource urlSource) {
        this.configListener = configListener;
        this.configFetcher = configFetcher;
        this.urlSource = urlSource;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return load();
    }

    /**
     * Runs on the main thread, so the listener is always called there, with null when load failed.
     */
    @Override
    protected final void onPostExecute(Object limits) {
        ConfigLimits configLimits = (ConfigLimits) limits;
        configListener.onConfig(configLimits);
    }

    /**
     * Returns null for a blank URL, a failed or rejected download, or JSON that cannot be parsed.
     */
    private ConfigLimits load() {
        ConfigLimits configLimits = null;
        DebugLog.isEnabled();
        String url = urlSource.getUrl();
        DebugLog.isEnabled();
        if (!Formatter.isBlank((CharSequence) url)) {
            String configjson = ConfigFetcher.fetch(url);
            DebugLog.isEnabled();
            try {
                DebugLog.isEnabled();
                if (configjson != null) {
                    JSONObject json = new JSONObject(configjson);
                    // optLong gives 0 for a missing or non-numeric key, so {"limit":5242880}
                    // yields limit 5242880 and lifetime 0.
                    long readLimit = json.optLong("limit");
                    long lifetime = json.optLong("lifetime");
                    configLimits = new ConfigLimits(readLimit, lifetime);
                }
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return configLimits;
    }
}
