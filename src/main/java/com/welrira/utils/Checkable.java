/*
 * Declares one isActive query that implementing types answer.
 */
package com.welrira.utils;

public interface Checkable {
  boolean isActive();
}
