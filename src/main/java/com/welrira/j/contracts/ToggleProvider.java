package com.welrira.j.contracts;

/**
 * Gives access to the Toggle of a source; the type parameter is not used by the method.
 */
public interface ToggleProvider<T> {
    Toggle getSource();
}
