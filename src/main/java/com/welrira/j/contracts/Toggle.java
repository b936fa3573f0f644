package com.welrira.j.contracts;

/**
 * Gate that is prepared first and then polled through isReady().
 */
public interface Toggle {
    void prepare();

    boolean isReady();
}
