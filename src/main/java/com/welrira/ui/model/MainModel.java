/*
 * Owns the warning and average-speed models, each built with this as its callback. run re-notifies
 * MainModel's own observers.
 */
package com.welrira.ui.model;

public final class MainModel extends InfoModel implements AbstractInfoModel.Callback {
	public final WarningModel routeModel = new WarningModel(this);

	public final AverageSpeedModel averageSpeedModel = new AverageSpeedModel(this);

	@Override
	public final synchronized void run() {
		notifyObservers();
	}
}
