/*
 * Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (the AdWords
 * conversion tracking SDK, only ever shipped as a downloadable jar). An ad service is not rebuilt
 * here: a conversion is written to the log and sent nowhere; a conversion that is not repeatable
 * is reported once per process.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AdWordsConversionReporter {
    private static final Set<String> reported = new HashSet<>();

    private AdWordsConversionReporter() {
    }

    /**
     * The context goes unused here, although the SDK's reporter works through it; only the log
     * line results.
     */
    public static synchronized void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        if (!isRepeatable && !reported.add(conversionId + "/" + label)) {
            return;
        }
        Log.i("GoogleConversionReporter", "Conversion " + conversionId + " label=" + label + " value=" + value);
    }
}
