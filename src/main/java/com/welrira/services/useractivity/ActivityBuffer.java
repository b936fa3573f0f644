/*
 * Base for in-memory lists of detected-activity samples. Subclasses share the protected context
 * and the activities list. add appends under the object lock, and getActivities returns an array
 * copy of the list taken by snapshot. The nested controller interface lists the operations a
 * coordinator exposes over buffers, including sending and resetting.
 */
package com.welrira.services.useractivity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.RestrictTo;

import com.welrira.net.protocol.objects.DetectedActivities;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityBuffer {
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected final Context context;
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    final List<DetectedActivities> activities = new ArrayList<>();

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    ActivityBuffer(Context context) {
        this.context = context;
    }

    public synchronized DetectedActivities[] getActivities() {
        return snapshot();
    }

    @CallSuper
    public synchronized void add(DetectedActivities da) {
        activities.add(da);
    }

    /**
     * Does nothing here; subclasses that keep a sync position override it.
     */
    public void trim() {
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    final DetectedActivities[] snapshot() {
        return this.activities.toArray(new DetectedActivities[this.activities.size()]);
    }

    public interface ActivityBufferController {
        DetectedActivities[] getActivities();
        void add(DetectedActivities activities);
        void trim();
        void sendActivities(Integer syncToIndex);
        void reset();
    }

}
