package com.welrira.j.contracts;

/**
 * Runs submitted work through post(), on whatever thread the implementation uses.
 */
public interface Dispatcher {
    void post(Runnable r);
}
