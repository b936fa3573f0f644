/*
 * Running counters of consecutive snap successes, failures and direction outcomes, updated once
 * per result.
 */
package com.welrira.ui.location.snapping;

import android.support.annotation.NonNull;

public interface SnapStatistics {

	void update(@NonNull SnapResult snapControl);
	int getFailCount();
	int getWrongDirectionCount();
	int getSuccessCount();
	int getProperDirectionCount();
	void reset();

}
