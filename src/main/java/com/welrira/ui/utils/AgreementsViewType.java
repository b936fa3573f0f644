/*
 * Row kinds for the agreements list, each with a fixed code used as the adapter view type.
 */
package com.welrira.ui.utils;

public enum AgreementsViewType {
	AGREEMENT(0), CAPTION(1), URL(2);

	final int code;

	AgreementsViewType(int code) {
		this.code = code;
	}
}
