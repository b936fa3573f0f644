/*
 * Connects to Google Play services for activity recognition as soon as it is built. Once
 * connected, it asks for activity updates to be delivered as broadcasts of a fixed action. The
 * client, intent and context are public final fields set in the constructor.
 */
package com.welrira.services.useractivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

public class ActivityRecognizer implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = ActivityRecognizer.class.getSimpleName();
    public final GoogleApiClient client;
    public final Intent intent;
    public final Context context;

    public ActivityRecognizer(Context context) {
        this.context = context;
        this.intent = new Intent("com.welrira.device.activity.recognition.action");
        this.client = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        this.client.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (this.client != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent
            // and replaces its extras, rather than creating a new one.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, this.intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 1000 is the requested detection interval in milliseconds.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    this.client, 1000, pendingIntent);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
