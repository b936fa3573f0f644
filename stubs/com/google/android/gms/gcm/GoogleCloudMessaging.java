/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging,
 * play-services-gcm), which no registry serves. A push service is not rebuilt here: register
 * hands out a registration id made on this device for the sender ids and keeps it until
 * unregister; no message ever arrives through it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public class GoogleCloudMessaging {
    private static final String PREFERENCES = "com.google.android.gms.gcm.standin";
    private static final String KEY_SENDERS = "senders";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static GoogleCloudMessaging instance;

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Returns the registration id for these sender ids: the same one while they stay registered,
     * a new one after unregister or for other sender ids.
     */
    public synchronized String register(String... senderIds) throws IOException {
        // Neither register nor unregister ever throws IOException here. The library throws it when
        // the messaging service cannot be reached.
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        final String senders = Arrays.toString(senderIds);
        final String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId != null && senders.equals(preferences.getString(KEY_SENDERS, null))) {
            return registrationId;
        }
        final byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        final StringBuilder id = new StringBuilder("APA91b");
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xff));
        }
        preferences.edit().putString(KEY_SENDERS, senders).putString(KEY_REGISTRATION_ID, id.toString()).apply();
        return id.toString();
    }

    public synchronized void unregister() throws IOException {
        preferences.edit().remove(KEY_SENDERS).remove(KEY_REGISTRATION_ID).apply();
    }
}
