/*
 * Combines route update callbacks with job callbacks for ParkingInfoJob returning InfoResponse, so
 * one object follows both.
 */
package com.welrira.ui.activity.misc;

import com.welrira.jobs.ParkingInfoJob;
import com.welrira.net.protocol.errors.InfoResponse;
import com.welrira.services.navigation.api.RouteUpdateListener;
import com.welrira.ui.utils.jobdialogs.JobListener;

public interface RouteJobListener extends RouteUpdateListener, JobListener<InfoResponse, ParkingInfoJob> {
}
