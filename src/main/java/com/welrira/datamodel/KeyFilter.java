/*
 * Predicate that decides whether a given keyed item matches some condition.
 */
package com.welrira.datamodel;

public interface KeyFilter {
    boolean matches(Keyed k);
}
