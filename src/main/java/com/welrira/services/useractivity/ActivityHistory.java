/*
 * Keeps the activity buffer in step with a file store and tracks how much of it has been handed
 * out for syncing. getActivities records the returned count in syncedCount, and trim drops that
 * many entries from the front and clears the record. sendActivities writes the current list
 * through a save task. refresh starts a load task whose onLoaded callback replaces the list only
 * once, until the next save clears the loaded flag.
 */
package com.welrira.services.useractivity;

import android.content.Context;

import com.welrira.net.protocol.objects.DetectedActivities;
import com.welrira.prefs.CryptoFactory;

import java.util.Arrays;
import java.util.List;

public class ActivityHistory extends ActivityBuffer implements Refreshable, ActivityLoadTask.LoadListener {

    private final CryptoFactory settings;
    private final ActivityFileStore fileStore;
    /**
     * Null until setLimit is called; while it is null, every sendActivities call saves.
     */
    private Integer limit;
    volatile Integer syncedCount;
    private boolean loaded;

    public ActivityHistory(Context context, CryptoFactory settings) {
        super(context);
        this.settings = settings;
        this.fileStore = new ActivityFileStore(this.context);
    }

    @Override
    public synchronized void trim() {
        final DetectedActivities[] activities = this.snapshot();
        final Integer syncedCount = this.syncedCount;
        // With no sync in progress nothing is dropped; after a trim syncedCount is cleared, so
        // getActivities hands out the next batch.
        if (syncedCount != null) {
            this.activities.clear();
            // Example: 5 buffered entries and a syncedCount of 3 give an array of 2 holding the
            // last two entries.
            final DetectedActivities[] trimmed = new DetectedActivities[activities.length - syncedCount];
            System.arraycopy(activities, syncedCount, trimmed, 0, trimmed.length);
            this.activities.addAll(Arrays.asList(trimmed));
            this.syncedCount = null;
        }
    }

    // Hands out the buffered activities only once until the synced ones are trimmed or the count is reset.
    @Override
    public synchronized DetectedActivities[] getActivities() {
        final DetectedActivities[] activities;
        if (this.syncedCount != null) {
            activities = new DetectedActivities[0];
        } else {
            activities = super.getActivities();
            this.syncedCount = activities.length;
        }
        return activities;
    }

    public synchronized void sendActivities(Integer syncToIndex) {
        // Saves only when no limit is set or the requested index has reached it; for example, with
        // a limit of 10 it saves for a syncToIndex of 10 or more but not for 9.
        if (this.limit == null || this.limit <= syncToIndex) {
            // Clearing loaded lets the next load result replace the list again.
            this.loaded = false;
            new ActivitySaveTask(context, settings, fileStore)
                    .execute(this.activities.toArray(new DetectedActivities[this.activities.size()]));
        }
    }

    public synchronized void setLimit(int limit) {
        this.limit = limit;
        this.refresh();
    }

    @Override
    public synchronized void refresh() {
        new ActivityLoadTask(context, this.settings, this.fileStore, this).execute(new Void[0]);
    }

    @Override
    public synchronized void onLoaded(List<DetectedActivities> activities) {
        if (!this.loaded) {
            this.activities.clear();
            this.activities.addAll(activities);
            this.loaded = true;
        }
    }
}
