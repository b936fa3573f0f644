/*
 * Yes-or-no test on an integer id, implemented here by FlagSet.
 */
package com.welrira.model;

public interface IdPredicate {
    boolean isEnabled(int id);
}
