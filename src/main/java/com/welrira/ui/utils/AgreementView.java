/*
 * Contract for list rows that report a view type and fill a given view.
 */
package com.welrira.ui.utils;

import android.view.View;

public interface AgreementView {

	AgreementsViewType getType();
	
	void bind(View v);

}
