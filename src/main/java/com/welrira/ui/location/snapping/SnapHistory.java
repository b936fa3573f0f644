/*
 * Bounded store of past snap results that can average their quality.
 */
package com.welrira.ui.location.snapping;

import android.support.annotation.NonNull;

public interface SnapHistory {

	int size();
	void add(@NonNull SnapResult snapResult);
	void clear();
	float averageQuality(int valuesToConsider);

}
