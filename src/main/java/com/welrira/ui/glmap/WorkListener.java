/*
 * Receives work indicator state updates.
 */
package com.welrira.ui.glmap;

import com.welrira.ui.model.WorkIndicatorModel;

public interface WorkListener {

	void onWorkState(WorkIndicatorModel state);

}
