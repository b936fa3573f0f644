/*
 * Runs the delayed stop for one start request of ContextService.
 */
package com.welrira.services.context;

import com.welrira.services.useractivity.ActivityHistory;
import com.welrira.services.useractivity.ActivityTracker;

// stops the service for the given start id
final class ServiceStopTask implements Runnable {
	private final ContextService service;
	private final int startId;
	
	ServiceStopTask(ContextService service, int startId) {
		this.service = service;
		this.startId = startId;
	}
	
	@Override
	public final void run() {
		ContextService service = this.service;
		int startId = this.startId;
		
		// When a newer start has arrived, location and activity history are first moved to the
		// latest id. stopSelfResult then stops the service only if startId is still the most
		// recent, so for startId 3 with latest 5 the service keeps running.
		if (startId != service.latestStartId) {
			if (service.locationService != null) {
				service.locationService.reload(service, service.latestStartId);
			}
			
			if (service.activityTracker != null) {
				ActivityTracker activityTracker = service.activityTracker;
				int id = service.latestStartId;
				((ActivityHistory) activityTracker.buffers.get(ActivityTracker.historyKey)).setLimit(id);
			}
		}
		
		service.stopSelfResult(startId);
	}
}
