package com.welrira.j.contracts;

/**
 * Updatable with no further members, used as a type tag.
 */
public interface Resettable extends Updatable {
}
