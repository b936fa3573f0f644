/*
 * Enumerates in-app broadcast actions, each with an action string made of a fixed prefix plus the
 * constant's name. Senders build an Intent from a constant, optionally let an IntentExtra add
 * data, and post it through LocalBroadcastManager, so only receivers in this process get it.
 * Receivers register with one constant's filter or with the filter covering every constant, and
 * map a received action back to its constant with fromAction.
 */
package com.welrira.services.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

public enum IntentAction {

    WEBTRIP_HANDLED,
    CLEANUP_SETTINGS,
    STORE_POINT,
    DELETE_POINT,
    REQUEST_TRAVEL_TIME,
    RESET_DRIVING_STATS, RESET_NETWORK_TRANSFER,
    UPDATE_SOUND_SETTINGS,
    KILL_ALL,
    QUERY_SURROUNDINGS_STATUS,
    QUERY_JOB_STATUS,
    CANCEL_JOB,
    ROAMING_HANDLED,
    POST_REGISTRATION,
    SERVICE_INITIALIZED,
    FAVORITE_LOCATION_UPDATED,
    FCM_TOKEN_UPDATED
    ;

	public final String actionName = "com.welrira.services.core.ACTION_" + name();

    public Intent toIntent() {
        return  new Intent(actionName);
    }

    @NonNull
    public static IntentAction fromAction(String action) {
        // Linear scan over all constants. An unknown or null action matches none and throws
        // IllegalArgumentException instead of returning null.
        for (final IntentAction v : values()) {
            if (v.actionName.equals(action)) {
                return v;
            }
        }

        throw new IllegalArgumentException();
    }

    public static IntentFilter buildFilterForAll() {
        final IntentFilter filter = new IntentFilter();
        for (final IntentAction v : values()) {
            // One filter lists every action, so a single receiver can handle them all and switch
            // on fromAction.
            filter.addAction(v.actionName);
        }
        return filter;
	}

    public IntentFilter getFilter() {
        final IntentFilter f = new IntentFilter(actionName);
        return f;
    }

    private static void sendLocalBroadcast(Context context, Intent intent) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(intent);
    }

    public void send(Context context) {
        final Intent i = toIntent();
        sendLocalBroadcast(context, i);
    }

    public void send(final Context context, final IntentExtra extra) {
        final Intent intent = toIntent();
        // The intent returned by applyTo is the one broadcast.
        final Intent intentWithExtra = extra.applyTo(intent);
        sendLocalBroadcast(context, intentWithExtra);
    }
}
