/*
 * Holds an Android Context in a final package-private field.
 */
package com.welrira.services.map;

import android.content.Context;

public final class ContextHolder {
	final Context context;

	public ContextHolder(final Context context) {
		this.context = context;
	}
}
