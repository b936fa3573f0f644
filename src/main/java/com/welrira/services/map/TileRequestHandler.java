/*
 * Builds a cancelable download job for a tile request, reporting through a completion listener.
 */
package com.welrira.services.map;

import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.request.MapTilesRequest;

public interface TileRequestHandler {
	CancelableJob<Void> createJob(MapTilesRequest request, CompletionListener listener);
}
