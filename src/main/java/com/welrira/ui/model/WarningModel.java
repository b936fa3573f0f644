/*
 * Distance-tracked model that accepts a warning while the offset is inside its radius. It keeps
 * the latest offset in distance and runs the callback listener after every observer notification.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.Warning;

public final class WarningModel extends DistanceTrackedModel {
	private final AbstractInfoModel.Callback listener;
	double distance;

	@Deprecated
	WarningModel() {
		this(null);
	}

	WarningModel(final AbstractInfoModel.Callback listener) {
		this.listener = listener;
	}

	@Override
	protected final void onChanged() {
	}

	@Override
	protected final void onTargetSet() {
	}

	@Override
	protected final void onOffset(final double offsetMeters) {
		this.distance = offsetMeters;
		this.notifyObservers();
	}

	@Override
	protected final boolean accepts(final Warning warning, final double offsetMeters) {
		this.distance = offsetMeters;
		// Example: a radius of 300 accepts an offset of 0.2 (200 < 300) and rejects 0.35. The
		// offset is stored in distance even when the warning is rejected.
		return offsetMeters * 1000 < warning.radius;
	}

	@Override
	protected final void notifyObservers() {
		super.notifyObservers();
		this.listener.run();
	}

}
