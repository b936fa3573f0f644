/*
 * Records integer flags in a SparseBooleanArray; setFlag marks one flag as true.
 */
package com.welrira.services.core;

import android.util.SparseBooleanArray;

public final class IntFlagSet {
	public final SparseBooleanArray flags;

	public IntFlagSet() {
		this.flags = new SparseBooleanArray();
	}

	public final void setFlag(final int flag) {
		this.flags.put(flag, true);
	}
}
