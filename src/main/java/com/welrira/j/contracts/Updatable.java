package com.welrira.j.contracts;

/**
 * Base contract for anything driven by a single update() call.
 */
public interface Updatable {

    void update();

}
