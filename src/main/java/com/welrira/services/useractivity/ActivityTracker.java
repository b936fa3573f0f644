/*
 * Routes activity samples to a map of buffers keyed by class name. add fans each sample out to
 * every buffer, while reading, trimming, sending and resetting go only to the ActivityHistory
 * entry. The constructor creates an ActivityRecognizer only when Google Play services reports
 * success; otherwise recognizer stays null. fromDetectedActivities converts Play services results
 * into the protocol object with a timestamp.
 */
package com.welrira.services.useractivity;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.DetectedActivity;
import com.welrira.net.protocol.objects.DetectedActivityEntry;
import com.welrira.net.protocol.objects.DetectedActivities;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActivityTracker implements ActivityBuffer.ActivityBufferController {
    public final Map<String, ActivityBuffer> buffers = new HashMap<>();
    public final static String historyKey = ActivityHistory.class.getName();
    private final static String timelineKey = MovementActivityRecognizer.class.getName();
    public final ActivityRecognizer recognizer;

    public ActivityTracker(Context context, ActivityHistory history, MovementActivityRecognizer timelineRecognizer) {
        final boolean gpsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        this.recognizer = gpsAvailable ? new ActivityRecognizer(context) : null;
        this.buffers.put(historyKey, history);
        this.buffers.put(timelineKey, timelineRecognizer);
    }

    @Override
    public DetectedActivities[] getActivities() {
        return this.buffers.get(ActivityTracker.historyKey).getActivities();
    }

    @Override
    public void add(DetectedActivities activities) {
        // Iteration order over the HashMap is not fixed, so which buffer receives the sample first
        // is unspecified.
        for (Map.Entry<String, ActivityBuffer> buffer: this.buffers.entrySet()) {
            buffer.getValue().add(activities);
        }
    }

    @Override
    public void trim() {
        this.buffers.get(ActivityTracker.historyKey).trim();
    }

    @Override
    public void sendActivities(Integer limit) {
        // The cast relies on the history key mapping to the ActivityHistory that the constructor
        // stored.
        final ActivityHistory history = (ActivityHistory) this.buffers.get(ActivityTracker.historyKey);
        history.sendActivities(limit);
    }

    @Override
    public void reset() {
        final ActivityHistory history = (ActivityHistory) this.buffers.get(ActivityTracker.historyKey);
        // Clearing the count lets the next getActivities hand out the whole buffer again without
        // trimming anything.
        history.syncedCount = null;
    }

    public static DetectedActivities fromDetectedActivities(List<DetectedActivity> detected, long time) {
        // Entries keep the input order, and an empty list yields an empty array; time is taken as
        // milliseconds for java.util.Date.
        final DetectedActivityEntry[] detectedActivities = new DetectedActivityEntry[detected.size()];
        for (int i = 0; i < detected.size(); i++) {
            final DetectedActivity activity = detected.get(i);
            detectedActivities[i] = new DetectedActivityEntry(activity.getType(), activity.getConfidence());
        }
        final DetectedActivities activities = new DetectedActivities(detectedActivities, new Date(time));
        return activities;
    }
}
