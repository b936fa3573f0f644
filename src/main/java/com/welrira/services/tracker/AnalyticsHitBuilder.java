/*
 * Base for fluent analytics builders: the with methods fill one shared event builder and return
 * self(), so chained calls keep the subclass type. send builds the hit and passes it to the
 * tracker chosen by the subclass's getTrackerType. No hit is sent unless the host is this app's
 * Application and it holds at least one tracker.
 */
package com.welrira.services.tracker;

import com.google.android.gms.analytics.HitBuilders;
import com.welrira.Application;

import java.util.Map;

public abstract class AnalyticsHitBuilder<T> {
    /**
     * Shared with subclasses, which add their own data to it, as EcommerceHitBuilder does with its
     * product.
     */
    protected final HitBuilders.EventBuilder eventBuilder;
    private final Application application;

    public AnalyticsHitBuilder(android.app.Application application) {
        this.eventBuilder = new HitBuilders.EventBuilder();

        com.welrira.logging.DebugLog.isEnabled();

        // A host that is not this app's Application leaves application null, and then send sends
        // nothing.
        this.application = application instanceof Application ? (Application) application : null;
    }

    /**
     * Subclasses return this, typed as themselves, so a chain such as
     * withCategory(...).withAction(...) stays on the subclass.
     */
    public abstract T self();

    public abstract Application.TrackerType getTrackerType();

    public final T withCategory(Category category) {
        eventBuilder.setCategory(category.toString());
        return self();
    }

    public final T withAction(Action action) {
        eventBuilder.setAction(action.toString());
        return self();
    }

    public final T withLabel(Label label) {
        eventBuilder.setLabel(label.toString());
        return self();
    }

    public final T withLabelText(String label) {
        eventBuilder.setLabel(label);
        return self();
    }

    public final void send() {
        if (application != null && application.trackers.size() > 0) {
            application.getTracker(getTrackerType()).send(eventBuilder.build());
        } else {
            com.welrira.logging.DebugLog.isEnabled();
        }
    }

    @Override
    public String toString() {
        // Builds the map only to read the event category, action and label parameters; any that
        // has not been set prints as null.
        Map<String, String> map = eventBuilder.build();
        return "[CATEGORY]: " + map.get("&ec")
                + ", [ACTION]: " + map.get("&ea")
                + ", [LABEL]: " + map.get("&el");
    }
}
