/*
 * Fetches parking info for the final point of each new route and hands it to the parking
 * destination model. A route update drops queued retries and the current job, and clears the
 * model. For routes where isTypeOne holds, it then starts a ParkingInfoJob through the job
 * executor. Only results from the latest job reach the model, and failures schedule up to three
 * delayed retries on this controller's handler.
 */
package com.welrira.ui.activity.misc;

import android.os.Handler;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ParkingInfoJob;
import com.welrira.net.protocol.errors.InfoResponse;
import com.welrira.net.protocol.objects.MallParking;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.model.ParkingDestinationModel;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.RouteUpdateType;

/**
 * A {@link JobListener} and {@link RouteUpdateListener} which is responsible for getting detailed information for the route and
 * passing it to {@link ParkingDestinationModel} for presentation.
 */
public final class RouteDataController implements RouteJobListener {

	private final JobExecutor listener;
	private final MapManager mapManager;
	private final ParkingDestinationModel model;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the constructor needs
	 * a thread with a Looper. Retries run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Number of failures since the last route update, which resets it to 0.
	 */
	private int retryCount;
	private RouteDefinition route;
	private ParkingInfoJob currentJob;
	private final Runnable retryRunnable = new Runnable() {
		@Override
		public final void run() {
			requestRouteInfo();
		}
	};

	public RouteDataController(JobExecutor listener, MapManager mapManager, ParkingDestinationModel model) {
		this.listener = listener;
		this.mapManager = mapManager;
		this.model = model;
	}

	@Override
	public final void onRouteUpdated(RouteDefinition route, RouteUpdateType routeUpdateType) {
		this.handler.removeCallbacksAndMessages(null);
		this.retryCount = 0;
		// With the reference dropped, a late result from the previous route's job fails the check
		// in onResult.
		this.currentJob = null;
		this.model.setParking((MallParking) null);

		this.route = route;
		if (route.isTypeOne()) {
			requestRouteInfo();
		}
	}

	@Override
	public final void onSuccess(ParkingInfoJob job) {
		// intentionally left empty
	}

	@Override
	public final void onResult(ParkingInfoJob job, InfoResponse result) {
		// Results from superseded jobs are discarded.
		if (job != this.currentJob) {
			return;
		}
		this.model.setParking(result.getInfo());
	}

	@Override
	public final void onFailure(ParkingInfoJob job, JobException exception) {
		getClass().getSimpleName();
		// At most three retries per route. Failures 1 to 3 each schedule a new request after
		// 180000 ms; a fourth failure schedules nothing.
		if (this.retryCount < 3) {
			this.retryCount++;
			this.handler.postDelayed(this.retryRunnable, 3 * 60 * 1000L);
		}
	}

	/**
	 * Needs route to be set and to have at least one point; the last point sits at index size - 1.
	 */
	final void requestRouteInfo() {
		// requests the info for the last point of the route
		this.currentJob = new ParkingInfoJob(route.meta.routePoints.items[route.meta.routePoints.size() - 1]);
		listener.execute(this, this.currentJob);
	}
}
