/*
 * Stamps each route action with the next value of a shared atomic counter, starting at 1, and uses
 * it as the key in the handler's callback array.
 */
package com.welrira.services.routeactions;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RouteAction {
    private static final java.util.concurrent.atomic.AtomicInteger idCounter;
    public final int id = idCounter.incrementAndGet();

    public RouteAction() {

    }



    static {
        idCounter = new AtomicInteger();
    }
}
