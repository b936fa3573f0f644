package com.welrira.j.contracts;

/**
 * Type with no members, used only as a tag.
 */
public interface Stub {
}
