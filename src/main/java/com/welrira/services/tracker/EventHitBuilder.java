/*
 * Plain analytics event builder that adds nothing to the base, sends to the event tracker and is
 * also usable through the TrackerBuilder interface.
 */
package com.welrira.services.tracker;

public final class EventHitBuilder extends AnalyticsHitBuilder<EventHitBuilder> implements TrackerBuilder<EventHitBuilder> {

    @Override
    public final EventHitBuilder self() {
        return this;
    }

    public EventHitBuilder(android.app.Application application) {
        super(application);
    }

    @Override
    public final com.welrira.Application.TrackerType getTrackerType() {
        return com.welrira.Application.TrackerType.APP_EVENT_TRACKER;
    }
}
