package com.welrira.j.contracts;

/**
 * Marker for objects driven through the single update() call inherited from Updatable.
 */
public interface Lifecycle extends Updatable {}
