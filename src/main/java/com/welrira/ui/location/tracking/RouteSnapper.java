/*
 * Chooses a route definition from the current snap result and the earlier results, and can be
 * reset.
 */
package com.welrira.ui.location.tracking;

import android.support.annotation.NonNull;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.location.snapping.SnapResult;

import java.util.List;

public interface RouteSnapper {

	RouteDefinition snap(@NonNull SnapResult current, @NonNull List<SnapResult> history);
	void reset();

}
