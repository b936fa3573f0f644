/*
 * Gives job code a host's fragment manager and its resumed state.
 */
package com.welrira.ui.utils.jobdialogs;

import android.support.v4.app.FragmentManager;

public interface JobHost {
	FragmentManager getSupportFragmentManager();

	boolean getResumed();
}
