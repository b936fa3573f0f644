/*
 * Contract for any source that returns an array of name strings.
 */
package com.welrira.services.core.providers;

public interface NamesProvider {
	String[] getNames();
}
