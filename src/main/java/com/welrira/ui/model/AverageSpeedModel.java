/*
 * Holds the average-speed-check state: the checked route warning plus the current segment's start
 * and end distances, average speed and active flag. setRoute notifies only when the route differs
 * by equals, and treats null replacing null as unchanged. setSegment always notifies. Every
 * notification also runs the callback given to the constructor.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.Warning;

public final class AverageSpeedModel extends AbstractInfoModel {
	Warning checkedRoute;

	boolean active;

	double averageSpeed;

	private final Callback m_callback;

	public AverageSpeedModel(Callback m_callback) {
		this.m_callback = m_callback;
	}

	private double startDistance;

	private double endDistance;

	public final double getStartDistance() {
		return startDistance;
	}

	public final double getEndDistance() {
		return endDistance;
	}

	public final void setRoute(Warning avgSpeedCheck){
		boolean routeChanged = true;

		if(checkedRoute != null){
			if (checkedRoute.equals(avgSpeedCheck)){
				routeChanged = false;
			}
		} else {
			if (avgSpeedCheck == null) {
				routeChanged = false;
			}
		}

		checkedRoute = avgSpeedCheck;

		if(routeChanged){
			notifyObservers();
		}
	}

	public final void setSegment(double startDistance, double averageSpeed, double endDistance, boolean active){
		this.startDistance = startDistance;
		this.averageSpeed = averageSpeed;
		this.endDistance = endDistance;
		this.active = active;

		notifyObservers();
	}

	@Override
	protected final void notifyObservers() {
		super.notifyObservers();
		AbstractInfoModel.ModelType type = AbstractInfoModel.ModelType.AVERAGE_SPEED_CHECK;
		// Runs after the superclass notification, so the callback owner, such as MainModel, which
		// passes itself, re-notifies its own observers.
		m_callback.run();
	}
}
