/*
 * Minimal chainable interface for setting category and action on an analytics hit and then sending
 * it.
 */
package com.welrira.services.tracker;

public interface TrackerBuilder<T> {
    T withCategory(Category category);
    T withAction(Action action);

    void send();
}
